/*
 * Integer mode constants: off is 0, on is 1 and auto is 2; ofValue returns its argument unchanged
 * and isEqual compares plain ints.
 */
package unnamed;

public abstract class ModeFlags {
    public static final class Companion {
        public Companion() {
        }

        public int getModeOff() {
            return ModeFlags.getModeOff();
        }

        public int getModeAuto() {
            return ModeFlags.getModeAuto();
        }
    }

    public static final Companion Companion = new Companion();
    /**
     * Initialized in declaration order after Companion, whose getters read these fields and expose
     * off and auto only.
     */
    public static final int MODE_OFF = ModeFlags.ofValue(0);
    public static final int MODE_ON = ModeFlags.ofValue(1);
    public static final int MODE_AUTO = ModeFlags.ofValue(2);

    public static int getModeOff() {
        return MODE_OFF;
    }

    public static int getModeAuto() {
        return MODE_AUTO;
    }

    public static int ofValue(int value) {
        return value;
    }

    public static boolean isEqual(int first, int second) {
        return first == second;
    }
}
