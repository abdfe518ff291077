/*
 * Represents one solver variable: an id used for ordering, a nine-entry coefficients vector, a
 * growable list of the rows that reference it, and a value once it is solved. setValue and
 * updateRows push a change out to every registered row, then drop all registrations, so later
 * changes reach only rows that are added again. reset returns the object to a blank state for
 * reuse.
 */
package solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable<SolverVariable> {
  public boolean inTableau;
  public int id = -1;
  public int pivotIndex = -1;
  public int refCount;
  public boolean valid;
  public final float[] scratch;
  public final float[] coefficients;
  public Row[] rows;
  public int rowCount;
  public int mark;
  public int type;
  public float value;

  /**
   * Sorts by ascending id, the same order as RowComparator.
   */
  public int compareTo(SolverVariable other) {
    return this.id - other.id;
  }

  public SolverVariable(int type) {
    this.refCount = 0;
    this.valid = false;
    this.scratch = new float[9];
    this.coefficients = new float[9];
    this.rows = new Row[16];
    this.rowCount = 0;
    this.mark = 0;
    this.type = type;
  }

  /**
   * A row already present is ignored; a full array doubles, e.g. the 17th row grows it from 16 to
   * 32 slots.
   */
  public void addRow(Row row) {
    int count = this.rowCount;

    for(int i = 0; i < count; ++i) {
      if (this.rows[i] == row) {
        return;
      }
    }

    if (count >= this.rows.length) {
      this.rows = Arrays.copyOf(this.rows, this.rows.length * 2);
    }

    this.rows[count] = row;
    this.rowCount = count + 1;
  }

  /**
   * Later rows shift left to keep their order; a row that isn't present is ignored.
   */
  public void removeRow(Row row) {
    int count = this.rowCount;

    for(int i = 0; i < count; ++i) {
      if (this.rows[i] == row) {
        for(int j = i; j < count - 1; ++j) {
          this.rows[j] = this.rows[j + 1];
        }

        --this.rowCount;
        return;
      }
    }

  }

  public void reset() {
    this.type = 5;
    this.refCount = 0;
    this.id = -1;
    this.pivotIndex = -1;
    this.value = 0.0F;
    this.valid = false;
    int count = this.rowCount;

    // Only the slots up to rowCount are cleared.
    for(int i = 0; i < count; ++i) {
      this.rows[i] = null;
    }

    this.rowCount = 0;
    this.mark = 0;
    this.inTableau = false;
    Arrays.fill(this.coefficients, 0.0F);
  }

  public void setValue(LinearSystem system, float val) {
    value = val;
    valid = true;
    int count = rowCount;
    pivotIndex = -1;

    // Each registered row sees the new value through updateFromVariable before the registrations
    // are cleared.
    for (int i = 0; i < count; ++i) {
      rows[i].updateFromVariable(system, this, false);
    }

    rowCount = 0;
  }
  /**
   * Passes a substituted row to every registered row's updateFromRow, then forgets all of them.
   */
  public void updateRows(LinearSystem system, Row row) {
    int count = this.rowCount;

    for(int i = 0; i < count; ++i) {
      this.rows[i].updateFromRow(system, row, false);
    }

    this.rowCount = 0;
  }


  public String toString() {
    return "" + this.id;
  }
}
