/*
 * Callback that folds each reported screen entry into a shared holder, keeping whichever has the
 * later activation time.
 */
package ai.belmetor.library.tracking;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

final class LatestActivationCollector extends Lambda implements Function1 {
    final ObjectRef ref;

    public LatestActivationCollector(ObjectRef ref) {
        super(1);
        this.ref = ref;
    }

    public final void collect(ScreenInfo it) {
        ActivationMerger merger = ActivationMerger.INSTANCE;
        // Reads the holder's current value, which is null on the first call, so the first entry is
        // stored as is.
        ref.element = ActivationMerger.mergeLatest(merger, (ScreenInfo) ref.element, it);
    }

    @Override
    public Object invoke(Object p1) {
        collect((ScreenInfo) p1);
        return Unit.INSTANCE;
    }
}
