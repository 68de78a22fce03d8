/*
 * Immutable marker carrying one boolean; the two shared constants cover both values, so callers
 * can reuse them instead of allocating.
 */
package unnamed;

public final class IncorrectFragmentation implements Fragmentation {
	public static final IncorrectFragmentation TRUE_FLAG = new IncorrectFragmentation(true);
	public static final IncorrectFragmentation FALSE_FLAG = new IncorrectFragmentation(false);

	public final boolean expected;

	public IncorrectFragmentation(boolean expected) {
		this.expected = expected;
	}

	public String toString() {
		return "IncorrectFragmentation{" +
				"expected=" + expected +
				'}';
	}
}
