/*
 * Wraps another h68 and forwards to it every overridden method except equals, hashCode and h.
 * Those three are final and run the superclass code on this wrapper rather than on the delegate.
 * Subclasses change behaviour by overriding only the forwarding methods they need.
 */
package unnamed;

public abstract class ForwardingTimeline extends h68 {

    /**
     * Set once in the constructor and read by every forwarding method.
     */
    public final h68 delegate;

    public ForwardingTimeline(h68 delegate) {
        this.delegate = delegate;
    }

    @Override
    public int a(boolean shuffleModeEnabled) {
        return delegate.a(shuffleModeEnabled);
    }

    @Override
    public int b(Object uid) {
        return delegate.b(uid);
    }

    @Override
    public int c(boolean shuffleModeEnabled) {
        return delegate.c(shuffleModeEnabled);
    }

    @Override
    public int e(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        return delegate.e(windowIndex, repeatMode, shuffleModeEnabled);
    }

    /**
     * Final, so no subclass can change equality, which comes from the superclass and not from the
     * delegate.
     */
    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public h68.b g(int periodIndex, h68.b period, boolean setIds) {
        return delegate.g(periodIndex, period, setIds);
    }

    /**
     * Lookup by period uid runs the superclass logic on this object rather than on the delegate,
     * and subclasses cannot replace it.
     */
    @Override
    public final h68.b h(Object periodUid, h68.b period) {
        return super.h(periodUid, period);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public int i() {
        return delegate.i();
    }

    @Override
    public int l(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        return delegate.l(windowIndex, repeatMode, shuffleModeEnabled);
    }

    @Override
    public Object m(int periodIndex) {
        return delegate.m(periodIndex);
    }

    @Override
    public h68.c o(int windowIndex, h68.c window, long defaultPositionMs) {
        return delegate.o(windowIndex, window, defaultPositionMs);
    }

    @Override
    public int p() {
        return delegate.p();
    }
}
