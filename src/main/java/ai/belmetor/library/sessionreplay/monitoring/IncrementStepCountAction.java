/*
 * Singleton one-argument function that adds one to the screenshots count of the SRAnalytics it
 * receives. SessionLogController.recordEvent applies it through update for every event that passes
 * the mask. Passing anything other than an SRAnalytics throws ClassCastException.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class IncrementStepCountAction extends Lambda implements Function1 {
    public static final IncrementStepCountAction INSTANCE = new IncrementStepCountAction();

    public IncrementStepCountAction() {
        super(1);
    }

    public final void incrementStepCount(SRAnalytics srAnalytics) {
        srAnalytics.setScreenshotsCount(srAnalytics.getScreenshotsCount() + (long) 1);
    }

    @Override
    public Object invoke(Object o) {
        incrementStepCount((SRAnalytics) o);
        return Unit.INSTANCE;
    }

}
