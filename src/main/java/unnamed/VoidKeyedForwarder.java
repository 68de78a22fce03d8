/*
 * Wraps a single child timeline under a null Void key and forwards child callbacks to subclass
 * hooks. The generic child-id methods cast the id to Void and route through the final ForKey
 * methods to mapPeriod, mapPosition, mapIndex and processMessage; position and index mapping
 * default to identity. prepareSource finishes the base preparation before calling onPrepare, and
 * refreshSourceInfo passes the delegate to prepareChild under the null key. Format, single-window
 * and initial-message queries are answered by the delegate.
 */
package unnamed;

import kotlin.Function;

public abstract class VoidKeyedForwarder extends ForwardingSource {
    public static final Void voidKey = null;
    public final Timeline delegate;

    public VoidKeyedForwarder(Timeline delegate) {
        this.delegate = delegate;
    }

    public abstract void onPrepare();

    public abstract Timeline.Period mapPeriod(Timeline.Period period);

    public long mapPosition(long position, Timeline.Period period) {
        return position;
    }

    public int mapIndex(int index) {
        return index;
    }

    public abstract void processMessage(PlayerMessage message);

    @Override
    public final void prepareSource(TransferListener listener) {
        super.prepareSource(listener);
        // The subclass hook runs only after the base preparation has completed.
        this.onPrepare();
    }

    public final void refreshSourceInfo() {
        this.prepareChild(voidKey, this.delegate);
    }

    @Override
    public Timeline.Period mapChildPeriod(Object childId, Timeline.Period period) {
        // Void has no instances, so only a null id passes this cast; any other id throws
        // ClassCastException.
        return this.mapPeriodForKey((Void) childId, period);
    }

    @Override
    public long mapChildPosition(Object childId, long position, Timeline.Period period) {
        return this.mapPositionForKey((Void) childId, position, period);
    }

    @Override
    public int mapChildIndex(Object childId, int index) {
        return this.mapIndexForKey((Void) childId, index);
    }

    @Override
    public void onChildRefreshed(Object childId, Timeline child, PlayerMessage message) {
        this.onRefreshedForKey((Void) childId, child, message);
    }

    public final Timeline.Period mapPeriodForKey(Void key, Timeline.Period period) {
        return this.mapPeriod(period);
    }

    public final long mapPositionForKey(Void key, long position, Timeline.Period period) {
        return this.mapPosition(position, period);
    }

    public final int mapIndexForKey(Void key, int index) {
        return this.mapIndex(index);
    }

    public final void onRefreshedForKey(Void key, Timeline child, PlayerMessage message) {
        // The key and the child timeline are ignored; only the message reaches the subclass.
        this.processMessage(message);
    }

    @Override
    public Function getFormat() {
        return this.delegate.getFormat();
    }

    @Override
    public boolean isSingleWindow() {
        return this.delegate.isSingleWindow();
    }

    @Override
    public PlayerMessage getInitialMessage() {
        return this.delegate.getInitialMessage();
    }
}
