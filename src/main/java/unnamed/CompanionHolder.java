package unnamed;

public abstract class CompanionHolder implements ow0.b {
    public static final Companion companion = new Companion(null);

    public static final class Companion implements ow0.c {
        public Companion() {
        }

        /**
         * The marker argument is ignored; it only delegates to the no-argument constructor.
         */
        public Companion(ca1 marker) {
            this();
        }
    }
}
