package solver;

/**
 * Shared state of a solver's rows; the rows take it but need nothing from it yet.
 */
public class Cache {
}
