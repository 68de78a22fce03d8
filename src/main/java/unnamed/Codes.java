package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Codes {
    public static final Companion Companion = new Companion(null);
    public static final int ZERO = ofValue(0);
    public static final int ONE = ofValue(1);
    public static final int TWO = ofValue(2);
    public static final int THREE = ofValue(3);
    public static final int FOUR = ofValue(4);
    public static final int FIVE = ofValue(5);
    public static final int SIX = ofValue(6);

    public static final int getFour() {
        return FOUR;
    }

    public static final int getFive() {
        return FIVE;
    }

    public static final int getThree() {
        return THREE;
    }

    public static final int getOne() {
        return ONE;
    }

    public static final int getTwo() {
        return TWO;
    }

    public static final int getSix() {
        return SIX;
    }

    public static final int getZero() {
        return ZERO;
    }

    public static final class Companion {
        public Companion() {
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        public final int getZero() {
            return Codes.getZero();
        }
        public final int getOne() {
            return Codes.getOne();
        }
        public final int getTwo() {
            return Codes.getTwo();
        }
        public final int getThree() {
            return Codes.getThree();
        }
        public final int getFour() {
            return Codes.getFour();
        }
        public final int getFive() {
            return Codes.getFive();
        }
        public final int getSix() {
            return Codes.getSix();
        }
    }
    public static final boolean valuesEqual(int left, int right) {
        return left == right;
    }
    /**
     * Returns the value unchanged with no range check, so any int, not only 0 to 6, is accepted.
     */
    public static int ofValue(int value) {
        return value;
    }
}
