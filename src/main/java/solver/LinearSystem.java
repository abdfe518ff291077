package solver;

/**
 * The system that row updates run in; passed along, with no members of its own yet.
 */
public class LinearSystem {
}
