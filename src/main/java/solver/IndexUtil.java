/*
 * Returns value minus one; zero instead throws a NullPointerException through throw null, and
 * negative values are still decremented.
 */
package solver;

public final class IndexUtil {
  public static int decrement(int value) {
    if (value == 0) {
      throw null;
    } else {
      return value - 1;
    }
  }
}
