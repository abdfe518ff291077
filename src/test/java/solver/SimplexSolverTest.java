/*
 * Tests SimplexSolver as a goal row, SolverVariable's links to rows, and IndexUtil.decrement.
 * Variables are built by hand with an id and leading coefficients, and the goal's variables are
 * read back as the ids Arrays.toString prints, so each test checks order and membership at a
 * glance.
 */
package solver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SimplexSolverTest {
  private final LinearSystem system = new LinearSystem();

  /**
   * Only the leading slots are set; the rest keep what a new variable holds, zero in the printed
   * goal.
   */
  private static SolverVariable variable(int id, float... coefficients) {
    SolverVariable v = new SolverVariable(0);
    v.id = id;
    System.arraycopy(coefficients, 0, v.coefficients, 0, coefficients.length);
    return v;
  }

  private static String ids(SimplexSolver goal) {
    return Arrays.toString(Arrays.copyOf(goal.variables, goal.size));
  }

  @Test
  public void goalKeepsItsVariablesByIdAndPrintsThem() {
    SimplexSolver goal = new SimplexSolver(new Cache());
    assertTrue(goal.isEmpty());
    SolverVariable five = variable(5, 1f);
    goal.addVariable(five);
    goal.addVariable(variable(3, 2f));
    goal.addVariable(variable(7));
    // Added as 5, 3, 7, yet kept sorted by id.
    assertEquals("[3, 5, 7]", ids(goal));
    assertTrue(five.inTableau);
    // Adding links the goal into the variable's rows and marks it as in the tableau.
    assertSame(goal, five.rows[0]);
    // Printed as the constant in parentheses, then each variable's nine coefficients followed by
    // its id.
    assertEquals(" goal -> (0.0) : [ 2.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 ] 3 "
        + "[ 1.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 ] 5 [ 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 ] 7 ",
        goal.toString());

    goal.removeVariable(five);
    assertFalse(five.inTableau);
    assertEquals("[3, 7]", ids(goal));
  }

  @Test
  public void pickPivotTakesTheLexicographicallySmallestNegativeCandidate() {
    SimplexSolver goal = new SimplexSolver(new Cache());
    SolverVariable positive = variable(0, 0, 0, 0, 0, 0, 0, 0, 3);
    SolverVariable first = variable(1, 0, 0, 0, 0, 0, 0, 0, -2);
    SolverVariable smaller = variable(2, 0, 0, 0, 0, 0, 0, 0, -5);
    SolverVariable tie = variable(3, 0, 0, 0, 0, 0, 0, 0, -5);
    SolverVariable lowerSlot = variable(4, -1, 0, 0, 0, 0, 0, 0, -5);
    goal.addVariable(positive);
    assertNull(goal.pickPivot(new boolean[8]));
    goal.addVariable(first);
    assertSame(first, goal.pickPivot(new boolean[8]));
    goal.addVariable(smaller);
    goal.addVariable(tie);
    // Candidates compare slot by slot from the first: -5 beats -2 in the last set slot, and on a
    // tie smaller, added first and with the lower id, is kept.
    assertSame(smaller, goal.pickPivot(new boolean[8]));
    goal.addVariable(lowerSlot);
    // lowerSlot wins through its -1 in slot 0, ahead of any later slot.
    assertSame(lowerSlot, goal.pickPivot(new boolean[8]));
    boolean[] exclude = new boolean[8];
    exclude[4] = true;
    exclude[2] = true;
    // exclude is indexed by id; with ids 2 and 4 barred, only the tie is left.
    assertSame(tie, goal.pickPivot(exclude));
  }

  @Test
  public void updateFromRowSubstitutesTheDefinition() {
    SimplexSolver goal = new SimplexSolver(new Cache());
    SolverVariable x = variable(0, 1f, 2f);
    SolverVariable cancelled = variable(1, 2.00005f, 4f);
    SolverVariable kept = variable(2, 1f, 1f);
    SolverVariable fresh = variable(3);
    goal.addVariable(x);
    goal.addVariable(cancelled);
    goal.addVariable(kept);
    // x = 3 - 2 * cancelled + 1 * kept + 4 * fresh
    Row definition = new Row(new Cache());
    definition.variable = x;
    definition.constant = 3;
    definition.variables.put(cancelled, -2);
    definition.variables.put(kept, 1);
    definition.variables.put(fresh, 4);

    // Each goal variable's coefficients grow by its definition entry times x's coefficients: kept
    // goes from 1, 1 to 2, 3; fresh enters as 4 times 1, 2; cancelled is left with 0.00005 and 0,
    // and the goal drops it, leaving exact zeros.
    goal.updateFromRow(system, definition, false);
    assertEquals("[2, 3]", ids(goal));
    assertArrayEquals(new float[] {0, 0, 0, 0, 0, 0, 0, 0, 0}, cancelled.coefficients, 0);
    assertArrayEquals(new float[] {2, 3, 0, 0, 0, 0, 0, 0, 0}, kept.coefficients, 0);
    assertArrayEquals(new float[] {4, 8, 0, 0, 0, 0, 0, 0, 0}, fresh.coefficients, 0);
    assertEquals(3 * (-2 + 1 + 4), goal.constant, 0);
    assertFalse(x.inTableau);
  }

  @Test
  public void variableLinksRowsAndPushesItsValueIntoThem() {
    SolverVariable x = variable(0);
    SolverVariable y = variable(1);
    Row first = new Row(new Cache());
    Row second = new Row(new Cache());
    Row third = new Row(new Cache());
    first.variables.put(x, 2);
    second.variables.put(x, -1);
    second.variables.put(y, 5);
    x.addRow(first);
    x.addRow(third);
    // put already linked second to x, and addRow ignores first being linked again.
    assertArrayEquals(new Row[] {first, second, third}, Arrays.copyOf(x.rows, x.rowCount));
    x.removeRow(second);
    x.removeRow(second);
    assertArrayEquals(new Row[] {first, third}, Arrays.copyOf(x.rows, x.rowCount));
    x.addRow(second);

    // Each linked row folds x in as entry times 10 and drops x: 2 gives 20 and -1 gives -10;
    // third, with no x entry, is left alone.
    x.setValue(system, 10);
    assertEquals(20, first.constant, 0);
    assertEquals(-10, second.constant, 0);
    assertEquals(0, first.variables.getSize());
    assertEquals(1, second.variables.getSize());
    assertEquals(0, x.rowCount);
    assertTrue(x.valid);

    // y = 1 + 3 * x, substituted into second: 5 * y becomes 5 + 15 * x.
    Row definition = new Row(new Cache());
    definition.variable = y;
    definition.constant = 1;
    definition.variables.put(x, 3);
    y.updateRows(system, definition);
    // second held -10 and 5y, so 5 times 1 adds 5 to the constant and 5 times 3 gives x's entry
    // 15.
    assertEquals(-5, second.constant, 0);
    assertSame(x, second.variables.getVariable(0));
    assertEquals(15, second.variables.getVariableValue(0), 0);
    assertEquals(0, y.rowCount);

    x.reset();
    assertEquals(-1, x.id);
    assertEquals(0, x.rowCount);
    assertFalse(x.valid);
    assertEquals(0, x.value, 0);
  }

  @Test
  public void decrementRejectsZero() {
    // Nonzero inputs drop by one on either side of zero; zero is expected to throw.
    assertEquals(4, IndexUtil.decrement(5));
    assertEquals(-3, IndexUtil.decrement(-2));
    assertThrows(NullPointerException.class, () -> IndexUtil.decrement(0));
  }
}
