/*
 * Defines five int codes 0 to 4 through identity. Static getters and matching Companion getters
 * exist for FIRST, SECOND, THIRD and FIFTH. equal compares two codes by value.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class StatusCodes {

	public static final int getFirst() {
		return FIRST;
	}

	public static final int getSecond() {
		return SECOND;
	}

	public static final int getThird() {
		return THIRD;
	}

	public static final int getFifth() {
		return FIFTH;
	}
	
	// ------------------- constants:
	public static final int FIRST = identity(0);
	public static final int SECOND = identity(1);
	public static final int THIRD = identity(2);
	public static final int FOURTH = identity(3);
	public static final int FIFTH = identity(4);
	
	/**
	 * Returns its argument unchanged, so FIRST through FIFTH are 0, 1, 2, 3 and 4.
	 */
	public static int identity(final int val) {
		return val;
	}

	public static final boolean equal(final int first, final int second) {
		return first == second;
	}

	public static final Companion Companion = new Companion(null);

	/**
	 * Each getter forwards to the static getter of the same name. The marker constructor just
	 * calls the no-arg one.
	 */
	public static final class Companion {
		public Companion() {}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final int getFirst() {
			return StatusCodes.getFirst();
		}

		public final int getSecond() {
			return StatusCodes.getSecond();
		}

		public final int getThird() {
			return StatusCodes.getThird();
		}

		public final int getFifth() {
			return StatusCodes.getFifth();
		}
	}
}
