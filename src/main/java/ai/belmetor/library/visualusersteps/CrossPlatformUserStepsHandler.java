package ai.belmetor.library.visualusersteps;

import ai.belmetor.library.util.threading.OrderedExecutorService;

/**
 * Adds the user steps a cross-platform layer reports to the repro steps. The steps are handed on
 * from the ordered executor, one key for all, so they keep the order they were reported in.
 */
public final class CrossPlatformUserStepsHandler implements UserStepsCallback {
    private static final String EXECUTOR_KEY = "cp-user-steps-exec";

    private final OrderedExecutorService executor;
    private final ReproStepsCapturingProxy reproStepsProxy;

    public CrossPlatformUserStepsHandler(OrderedExecutorService executor, ReproStepsCapturingProxy reproStepsProxy) {
        this.executor = executor;
        this.reproStepsProxy = reproStepsProxy;
    }

    @Override
    public void onUserStep(String screenName, String label, String title, String text) {
        executor.execute(EXECUTOR_KEY, () -> reproStepsProxy.addVisualUserStep(screenName, label, title, text));
    }
}
