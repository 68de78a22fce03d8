/*
 * Static forwarders: each call goes unchanged, with the same arguments, to the same-named
 * CollectionBindings method, and no logic is added here.
 */
package unnamed;

import java.util.Set;

public abstract class CollectionHelper {
    public static final void bindFirst(BindingTarget target, BindingCallback callback) {
        CollectionBindings.bindFirst(target, callback);
    }

    public static final void retainAll(Set first, Set second) {
        CollectionBindings.retainAll(first, second);
    }

    public static final void bindSecond(BindingTarget target, BindingCallback callback) {
        CollectionBindings.bindSecond(target, callback);
    }
}
