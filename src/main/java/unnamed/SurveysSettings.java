/*
 * Saves the auto-show setting and then triggers auto-showing of surveys with the application
 * context. Both steps run inside a runnable handed to APIChecker.checkAndRunInExecutor under the
 * name Surveys.setAutoShowingEnabled.
 */
package unnamed;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.apichecker.APIChecker;
import ai.belmetor.library.apichecker.VoidRunnable;
import ai.belmetor.library.util.BelmetorSDKLogger;

public abstract class SurveysSettings {

    public static void setAutoShowingEnabled(final boolean isAutoShowingEnabled) {
        APIChecker.checkAndRunInExecutor("Surveys.setAutoShowingEnabled", new VoidRunnable() {
            @Override
            public void run() {
                BelmetorSDKLogger.d("BELMETOR-Surveys", "setAutoShowingEnabled:" + isAutoShowingEnabled);
                // The setting is saved before autoShow runs, so the fetcher sees the new value.
                ConfigUtils.setAutoShowingEnabled(isAutoShowingEnabled);
                SurveysFetcher.autoShow(Belmetor.getApplicationContext());
            }
        });
    }
}
