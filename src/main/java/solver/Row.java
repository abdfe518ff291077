package solver;

import java.util.Arrays;

/**
 * A row {@code variable = constant + sum of value * variable} over its entries.
 */
public class Row {
  public SolverVariable variable;
  public float constant;
  public final VariableList variables = new VariableList();

  public Row(Cache cache) {
  }

  public boolean isEmpty() {
    // A row holding only a nonzero constant is not empty; all three parts must be blank.
    return variable == null && variables.getSize() == 0 && constant == 0;
  }

  /**
   * The first entry not excluded (by id) whose value is negative, or null.
   */
  public SolverVariable pickPivot(boolean[] exclude) {
    for (int i = 0; i < variables.getSize(); i++) {
      SolverVariable v = variables.getVariable(i);
      // exclude is indexed by id, so it must be longer than every entry's id; a negative id
      // throws.
      if (!exclude[v.id] && variables.getVariableValue(i) < 0) {
        return v;
      }
    }
    return null;
  }

  /**
   * Replaces v by its value: constant grows by v's entry times v.value, and v leaves the row.
   */
  public void updateFromVariable(LinearSystem system, SolverVariable v, boolean propagate) {
    int i = variables.indexOf(v);
    if (i < 0) {
      return;
    }
    // With entry 2 for v and v.value 10, constant grows by 20.
    constant += variables.getVariableValue(i) * v.value;
    variables.remove(i);
  }

  /**
   * Substitutes definition for its variable: that entry's value c is spread as c times each of
   * definition's entries, and constant grows by c times definition's constant.
   */
  public void updateFromRow(LinearSystem system, Row definition, boolean propagate) {
    int i = variables.indexOf(definition.variable);
    if (i < 0) {
      return;
    }
    float c = variables.getVariableValue(i);
    variables.remove(i);
    VariableList entries = definition.variables;
    for (int j = 0; j < entries.getSize(); j++) {
      // put adds to an existing entry, so shared variables combine; a sum that reaches zero keeps
      // its entry.
      variables.put(entries.getVariable(j), c * entries.getVariableValue(j));
    }
    constant += c * definition.constant;
  }

  /**
   * The row's entries in the order they were put, each variable once; putting a variable links
   * it to this row.
   */
  public final class VariableList {
    private SolverVariable[] keys = new SolverVariable[8];
    private float[] values = new float[8];
    private int size;

    public int getSize() {
      return size;
    }

    public SolverVariable getVariable(int i) {
      return keys[i];
    }

    public float getVariableValue(int i) {
      return values[i];
    }

    /** Adds value to v's entry, making the entry when the row has none. */
    public void put(SolverVariable v, float value) {
      int i = indexOf(v);
      if (i >= 0) {
        values[i] += value;
        return;
      }
      if (size == keys.length) {
        // The arrays start at 8, never 0, so doubling always makes room.
        keys = Arrays.copyOf(keys, size * 2);
        values = Arrays.copyOf(values, size * 2);
      }
      keys[size] = v;
      values[size] = value;
      size++;
      // Linking happens only for a new entry, so each put links a variable to this row at most
      // once.
      v.addRow(Row.this);
    }

    int indexOf(SolverVariable v) {
      for (int i = 0; i < size; i++) {
        if (keys[i] == v) {
          return i;
        }
      }
      return -1;
    }

    void remove(int i) {
      // Shifting the tail left keeps the remaining entries in put order.
      System.arraycopy(keys, i + 1, keys, i, size - i - 1);
      System.arraycopy(values, i + 1, values, i, size - i - 1);
      size--;
    }
  }
}
