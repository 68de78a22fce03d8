package ai.belmetor.library.sessionV3.di;

import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingModeControllerImpl;

import unnamed.iq3;
import unnamed.wt2;

final class RatingDetectionHelperFactory extends iq3 implements wt2 {
    public RatingDetectionHelperFactory() {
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
    public final static RatingDetectionHelperFactory INSTANCE = new RatingDetectionHelperFactory();
}
