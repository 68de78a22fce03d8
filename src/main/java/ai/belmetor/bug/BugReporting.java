/*
 * Public entry point that opens one report form directly. It hands
 * APIChecker.checkAndRunInExecutor a task named "BugReporting.show", and that task posts
 * InvocationManager's show for reportType to the main thread.
 */
package ai.belmetor.bug;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.apichecker.APIChecker;
import ai.belmetor.library.util.threading.PoolProvider;

import unnamed.InvocationManager;

public final class BugReporting {

    private BugReporting() {
    }

    public static void show(final int reportType) {
        APIChecker.checkAndRunInExecutor("BugReporting.show", () ->
                PoolProvider.postMainThreadTask(() -> InvocationManager.getInstance().show(reportType)));
    }
}
