/*
 * A zero-argument Kotlin function object whose invoke builds a new RatingModeControllerImpl on
 * every call, reading each dependency from SessionServiceLocator at that moment rather than when
 * the factory is created. The shared INSTANCE is the one reusable copy, so callers get fresh
 * controllers from a single lambda.
 */
package ai.belmetor.library.sessionV3.di;

import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingModeControllerImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class RatingModeControllerFactory extends Lambda implements Function0 {
    public RatingModeControllerFactory() {
        // Arity 0 matches the no-argument invoke required by Function0.
        super(0);
    }

    @Override
    public final RatingModeControllerImpl invoke() {
        // Wires the controller from the locator's state provider, configuration holder, crash
        // configurations provider and session executor.
        return new RatingModeControllerImpl(
                SessionServiceLocator.getSessionStateProvider(), 
                SessionServiceLocator.INSTANCE.getSessionConfigurationsHolder(), 
                SessionServiceLocator.getCrashConfigurationsProvider(), 
                SessionServiceLocator.INSTANCE.getSessionExecutor());
    }
    public final static RatingModeControllerFactory INSTANCE = new RatingModeControllerFactory();
}
