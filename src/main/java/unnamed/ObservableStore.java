/*
 * Wraps a Store and runs the onChange callback right after each put, clear and get call is passed
 * to it, so reads notify as well as writes; getStore returns the wrapped store without notifying.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ObservableStore {
    public final Store store;
    public static final int DEFAULT_INDEX = Store.DEFAULT_INDEX;
    public final Function0 onChange;

    public ObservableStore(Store store, Function0 onChange) {
        this.store = store;
        this.onChange = onChange;
    }

    public final void put(int i, Object obj) {
        store.put(i, obj);
        onChange.invoke();
    }

    public final void clear() {
        store.clear();
        onChange.invoke();
    }

    public final Store getStore() {
        return store;
    }

    public final Object get(int i) {
        Object p = store.get(i);
        onChange.invoke();
        return p;
    }
}
