/*
 * Transport that forwards readiness checks, start, listener registration and shutdown to whatever
 * delegate() returns. delegate() is called again on every call, so subclasses only supply the
 * target.
 */
package unnamed;

import com.google.common.base.MoreObjects;

public abstract class DelegatingTransport extends Transport {

    public abstract Transport delegate();

    @Override
    public boolean isReady() {
        return delegate().isReady();
    }

    @Override
    public void start(Status2 listener) {
        delegate().start(listener);
    }

    @Override
    public void setListener(Transport.Listener listener) {
        delegate().setListener(listener);
    }

    @Override
    public void shutdown() {
        delegate().shutdown();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
    }
}
