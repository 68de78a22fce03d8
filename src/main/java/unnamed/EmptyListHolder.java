/*
 * Keeps a required ListSource, and through a shared companion object hands out the Kotlin
 * library's empty immutable list.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;

public final class EmptyListHolder implements ListHolder {
    public static final Companion Companion = new Companion(null);
    public final ListSource source;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker ca) {
            this();
        }

        public final List emptyList() {
            return CollectionsKt.emptyList();
        }
    }

    public EmptyListHolder(ListSource source) {
        // Throws NullPointerException for a null source before the field is set.
        source.getClass();
        this.source = source;
    }
}
