/*
 * Groups disposables so that one dispose call releases them all.
 */
package ai.belmetor.library.core.eventbus.eventpublisher;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class IBGCompositeDisposable implements IBGDisposable {
    private final Set<IBGDisposable> disposables;

    public IBGCompositeDisposable() {
        // A set backed by a concurrent map: adding an equal disposable twice stores it once, and
        // iteration tolerates adds or removes running at the same time.
        Set newSetFromMap = Collections.newSetFromMap(new ConcurrentHashMap());
        newSetFromMap.getClass();
        this.disposables = newSetFromMap;
    }

    public final void add(IBGDisposable disposable) {
        disposable.getClass();
        disposables.add(disposable);
    }

    /**
     * Disposes each held item first, then empties the set, so the composite can be reused.
     */
    public final void clear() {
        Set<IBGDisposable> set = disposables;
        Iterator<IBGDisposable> it = set.iterator();
        while (it.hasNext()) {
            it.next().dispose();
        }
        set.clear();
    }

    @Override
    public void dispose() {
        clear();
    }

    public final void remove(IBGDisposable disposable) {
        disposable.getClass();
        // The given item is disposed even if it was never added.
        disposable.dispose();
        this.disposables.remove(disposable);
    }
}
