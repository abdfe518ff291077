/*
 * Orders solver variables by ascending id by subtracting the ids; SimplexSolver sorts its goal
 * with it.
 */
package solver;

import java.util.Comparator;

public final class RowComparator implements Comparator<SolverVariable> {
  @Override
  public final int compare(SolverVariable lhs, SolverVariable rhs) {
    return lhs.id - rhs.id;
  }
}
