/*
 * Assembles a RatingDialogDetectionManager from collaborators fetched through
 * SessionServiceLocator. The locator passes INSTANCE to LazyKt.lazy, so the manager is built once,
 * on first use.
 */
package ai.belmetor.library.sessionV3.di;

import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogDetectionManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class RatingDialogDetectorFactory extends Lambda implements Function0 {
    public RatingDialogDetectorFactory() {
        super(0);
    }

    @Override
    public final RatingDialogDetectionManager invoke() {
        // Each invoke builds a new manager around a new RatingDialogTracker from
        // getRatingDialogDetector; caching is left entirely to the locator's lazy field.
        return new RatingDialogDetectionManager(
                SessionServiceLocator.INSTANCE.getSessionExecutor(),
                SessionServiceLocator.getSessionStateProvider(),
                SessionServiceLocator.getRatingDialogDetector(SessionServiceLocator.INSTANCE),
                SessionServiceLocator.INSTANCE.getSessionConfigurationsHolder(),
                SessionServiceLocator.getCrashConfigurationsProvider());
    }
    public final static RatingDialogDetectorFactory INSTANCE = new RatingDialogDetectorFactory();
}
