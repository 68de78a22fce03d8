/*
 * Declares one dispose action, plus a composite that calls dispose on each element of the
 * collection it holds, in iteration order; the composite keeps the reference it was given.
 */
package ai.belmetor.library.internal.dataretention.core;

import java.util.Collection;

public interface Disposable {
    void dispose();

    class CompositeDisposable implements Disposable {

        public final Collection disposables;

        public CompositeDisposable(Collection disposables) {
            this.disposables = disposables;
        }

        @Override
        public void dispose() {
            for (Disposable disposable : (Collection<Disposable>) disposables) {
                disposable.dispose();
            }
        }
    }
}
