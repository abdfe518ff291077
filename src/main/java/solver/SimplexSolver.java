/*
 * Keeps a goal as a list of SolverVariables sorted by ascending id, where each variable's own
 * nine-entry coefficients array holds its weight in the goal and is edited in place. addVariable
 * marks a variable inTableau and registers this row with it; removeVariable takes it out again.
 * updateFromRow substitutes a row's defining variable into the goal, and pickPivot chooses the
 * lexicographically smallest negative vector, comparing from index 8 downward. The cursor is
 * scratch state shared by toString and the loops.
 */
package solver;

import java.util.Arrays;

public final class SimplexSolver extends Row {
    /**
     * Only the first size slots are live and kept in id order; slots past size may still hold old
     * references.
     */
    public SolverVariable[] variables = new SolverVariable[128];
    /**
     * Scratch space, used only while addVariable re-sorts.
     */
    public SolverVariable[] sortBuffer = new SolverVariable[128];
    public int size = 0;
    /**
     * Reused by toString, pickPivot and updateFromRow, each of which overwrites its variable.
     */
    public final Cursor cursor = new Cursor();

    public final class Cursor {
        public SolverVariable variable;

        public String toString() {
            String desc = "[ ";
            if (this.variable != null) {
                // Prints all nine coefficients; with no variable the result is "[ ] null".
                for (int i = 0; i < 9; i++) {
                    desc = desc + this.variable.coefficients[i] + " ";
                }
            }
            return desc + "] " + this.variable;
        }
    }

    public String toString() {
        String result = " goal -> (" + this.constant + ") : ";
        for (int i = 0; i < size; i++) {
            cursor.variable = variables[i];
            result = result + cursor + " ";
        }
        return result;
    }

    public SimplexSolver(Cache cache) {
        super(cache);
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    public void addVariable(SolverVariable v) {
        // Doubles capacity when full: adding the 129th variable grows the array from 128 to 256
        // slots.
        if (size + 1 > variables.length) {
            variables = Arrays.copyOf(variables, variables.length * 2);
            sortBuffer = Arrays.copyOf(variables, variables.length * 2);
        }
        variables[size] = v;
        size++;
        // A sort is needed only when the new id is lower than the previous last id. E.g. [2, 5, 9]
        // plus 4 becomes [2, 4, 5, 9], while adding 12 just appends.
        if (size > 1 && variables[size - 2].id > v.id) {
            // Keep the variables ordered by ascending id.
            for (int j = 0; j < size; j++) {
                sortBuffer[j] = variables[j];
            }
            Arrays.sort(sortBuffer, 0, size, new RowComparator());
            for (int j = 0; j < size; j++) {
                variables[j] = sortBuffer[j];
            }
        }
        // addRow ignores a row it already holds, so adding a variable again doesn't register this
        // goal twice.
        v.inTableau = true;
        v.addRow(this);
    }

    public void removeVariable(SolverVariable v) {
        // Matches by identity; an absent variable is ignored, and a removal shifts later entries
        // left so id order is kept.
        for (int i = 0; i < size; i++) {
            if (variables[i] == v) {
                for (int j = i; j < size - 1; j++) {
                    variables[j] = variables[j + 1];
                }
                size--;
                v.inTableau = false;
                return;
            }
        }
    }

    @Override
    public SolverVariable pickPivot(boolean[] exclude) {
        // exclude is indexed by id, so it must be longer than the largest id in the goal.
        int pivotIndex = -1;

        for (int rv = 0; rv < size; rv++) {
            SolverVariable v = variables[rv];
            if (exclude[v.id]) {
                continue;
            }
            cursor.variable = v;

            if (pivotIndex == -1) { // first candidate: its highest non-zero coefficient must be negative
                boolean coeffMatch = false;
                // Scans from index 8 down; a positive value found first disqualifies the
                // candidate, and an all-zero vector never qualifies.
                for (int k = 8; k >= 0; k--) {
                    float coeff = cursor.variable.coefficients[k];
                    if (coeff > 0) {
                        break;
                    }
                    if (coeff < 0) {
                        coeffMatch = true;
                        break;
                    }
                }
                if (!coeffMatch) {
                    continue;
                }
            } else {
                SolverVariable pivotV = variables[pivotIndex];
                boolean coeffMatch = false;
                // The first differing index decides. E.g. a pivot with -1 at index 8 loses to a
                // candidate with -3 there; if both have -1, index 7 is compared next.
                for (int k = 8; k >= 0; k--) {
                    float pivotCoeff = pivotV.coefficients[k];
                    float vCoeff = cursor.variable.coefficients[k];
                    if (vCoeff == pivotCoeff) {
                        continue;
                    }
                    if (vCoeff < pivotCoeff) {
                        coeffMatch = true;
                    }
                    // Equal vectors leave coeffMatch false, so the earlier candidate, which has
                    // the lower id, stays the pivot.
                    break;
                }
                if (!coeffMatch) {
                    continue;
                }
            }
            pivotIndex = rv;
        }

        // null means no candidate had a negative leading coefficient.
        if (pivotIndex == -1) {
            return null;
        }
        return variables[pivotIndex];
    }

    @Override
    public void updateFromRow(LinearSystem system, Row row, boolean propagate) {
        SolverVariable variable = row.variable;
        // A row without a defining variable has nothing to substitute.
        if (variable == null) {
            return;
        }
        Row.VariableList vars = row.variables;
        int variableCount = vars.getSize();
        // for each variable with a coefficient in `row`
        for (int i = 0; i < variableCount; i++) {
            SolverVariable v = vars.getVariable(i);
            float coefficientInRow = vars.getVariableValue(i);
            cursor.variable = v;
            boolean addNew;
            // A variable already in the goal adds the scaled coefficients of the substituted
            // variable to its own.
            if (v.inTableau) {
                boolean zeroed = true;
                for (int k = 0; k < 9; k++) {
                    cursor.variable.coefficients[k] += variable.coefficients[k] * coefficientInRow;
                    // Values below 0.0001 in magnitude snap to zero, e.g. 1.00005 + (-1) becomes
                    // 0, so rounding noise can't keep a variable alive.
                    if (Math.abs(cursor.variable.coefficients[k]) < 0.0001f) {
                        cursor.variable.coefficients[k] = 0.0f;
                    } else {
                        zeroed = false;
                    }
                }
                // A variable is dropped only when all nine entries are zero.
                if (zeroed) {
                    removeVariable(cursor.variable);
                }
                addNew = false;
            } else {
                // A new variable's coefficients are overwritten with a scaled, snapped copy, so
                // any old values are discarded.
                for (int k = 0; k < 9; k++) {
                    if (variable.coefficients[k] != 0.0f) {
                        float f2 = variable.coefficients[k] * coefficientInRow;
                        if (Math.abs(f2) < 0.0001f) {
                            f2 = 0.0f;
                        }
                        cursor.variable.coefficients[k] = f2;
                    } else {
                        cursor.variable.coefficients[k] = 0.0f;
                    }
                }
                addNew = true;
            }
            if (addNew) {
                addVariable(v);
            }
            // The row's constant, scaled by this entry's coefficient, is added once for each entry
            // of the row.
            constant += row.constant * coefficientInRow;
        }
        // The substituted variable leaves the goal last, after its coefficients have been read for
        // every entry.
        removeVariable(variable);
    }
}
