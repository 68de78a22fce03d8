/*
 * Guards public API calls. A call made before build or while the SDK is disabled is logged and
 * dropped. Otherwise the work runs on the IO executor, and any Exception it throws is logged with
 * the API name.
 */
package ai.belmetor.library.apichecker;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

public final class APIChecker {

    private APIChecker() {
    }

    public static void checkAndRunInExecutor(final String apiName, final VoidRunnable runnable) {
        if (!Belmetor.isBuilt()) {
            BelmetorSDKLogger.e("BELMETOR-Core", apiName + " was called before the SDK is built. The call is ignored.");
        } else if (!Belmetor.isEnabled()) {
            BelmetorSDKLogger.e("BELMETOR-Core", apiName + " was called while the SDK is disabled. The call is ignored.");
        } else {
            // The check runs at call time and not when the work runs, and the caller returns
            // before the work finishes; an Error thrown by the work is not caught here.
            PoolProvider.getInstance().getIOExecutor().execute(() -> {
                try {
                    runnable.run();
                } catch (Exception e) {
                    BelmetorSDKLogger.e("BELMETOR-Core", apiName + " failed: " + e.getMessage(), e);
                }
            });
        }
    }
}
