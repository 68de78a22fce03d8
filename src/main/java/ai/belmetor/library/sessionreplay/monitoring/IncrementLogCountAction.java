/*
 * Singleton one-argument function that adds one to the session storage violation drops of the
 * SRAnalytics it receives. SessionLogController.onLogEntry passes it to recordIf, which runs it
 * only for flag 130. Passing anything other than an SRAnalytics throws ClassCastException.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class IncrementLogCountAction extends Lambda implements Function1 {
    public static final IncrementLogCountAction INSTANCE = new IncrementLogCountAction();

    public IncrementLogCountAction() {
        super(1);
    }

    public final void incrementLogCount(SRAnalytics srAnalytics) {
        srAnalytics.setSessionStorageViolationDrops(srAnalytics.getSessionStorageViolationDrops() + (long) 1);
    }

    @Override
    public Object invoke(Object o) {
        incrementLogCount((SRAnalytics) o);
        return Unit.INSTANCE;
    }

}
