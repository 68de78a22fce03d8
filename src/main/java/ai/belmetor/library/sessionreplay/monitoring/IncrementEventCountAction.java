/*
 * Singleton one-argument function that adds one to the screenshot storage violation drops of the
 * SRAnalytics it receives. SessionLogController.recordEvent passes it to recordIf, which runs it
 * only for flag 130. Passing anything other than an SRAnalytics throws ClassCastException.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class IncrementEventCountAction extends Lambda implements Function1 {
    public static final IncrementEventCountAction INSTANCE = new IncrementEventCountAction();

    public IncrementEventCountAction() {
        super(1);
    }

    public final void incrementEventCount(SRAnalytics srAnalytics) {
        srAnalytics.setScreenshotsStorageViolationDrops(srAnalytics.getScreenshotsStorageViolationDrops() + (long) 1);
    }

    @Override
    public Object invoke(Object o) {
        incrementEventCount((SRAnalytics) o);
        return Unit.INSTANCE;
    }

}
