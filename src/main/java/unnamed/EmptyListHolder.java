package unnamed;

import java.util.List;

public final class EmptyListHolder implements ListHolder {
    public static final Companion Companion = new Companion(null);
    public final ListSource source;

    public static final class Companion {
        public Companion() {
        }

        public Companion(ca1 ca) {
            this();
        }

        public final List emptyList() {
            return mj0.m();
        }
    }

    public EmptyListHolder(ListSource source) {
        // Throws NullPointerException on a null source, so the field is never null.
        source.getClass();
        this.source = source;
    }
}
