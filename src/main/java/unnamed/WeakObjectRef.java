/*
 * WeakObjectRef holds its referent only weakly, so keeping a WeakObjectRef does not stop garbage
 * collection.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakObjectRef extends WeakReference {
    public WeakObjectRef(Object referent) {
        super(referent);
    }
}
