/*
 * Event with an id, a type and a Bundle, all passed to dw. After the parent constructor runs, an
 * empty id or type is rejected through FailureUtilsKt.fail, so no such event is ever returned.
 */
package unnamed;

import android.os.Bundle;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class TrackedEvent extends dw {

    public static final Companion companion = new Companion(null);

    public TrackedEvent(String id, String type, Bundle bundle) {
        super(id, type, bundle);
        // A null id or type raises NullPointerException here through length().
        if (id.length() <= 0) {
            FailureUtilsKt.fail("id should not be empty");
            // If fail returns normally, throw null raises NullPointerException, so construction
            // still stops.
            throw null;
        }
        if (type.length() <= 0) {
            FailureUtilsKt.fail("type should not be empty");
            throw null;
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
