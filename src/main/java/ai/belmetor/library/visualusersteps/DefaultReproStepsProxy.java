package ai.belmetor.library.visualusersteps;

import ai.belmetor.library.core.InstabugCore;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/**
 * Hands repro steps to a captor from the factory, on the executor, one at a time in the order
 * given. The captor is created on the first step while capturing is on, and dropped with its
 * steps when capturing turns off.
 */
public final class DefaultReproStepsProxy implements ReproStepsCapturingProxy {
    private final Function0<? extends ReproStepsCaptor> captorFactory;
    private final Executor executor;
    private volatile boolean enabled = true;
    private volatile ReproStepsCaptor captor;

    public DefaultReproStepsProxy(Function0<? extends ReproStepsCaptor> captorFactory, Executor executor) {
        this.captorFactory = captorFactory;
        this.executor = executor;
    }

    /** On while the SDK setting allows repro steps and the REPRO_STEPS feature is available. */
    public boolean isCapturingEnabled() {
        return enabled && InstabugCore.isFeatureAvailable("REPRO_STEPS");
    }

    @Override
    public void evaluate(ReproConfigurationsProvider configurations) {
        enabled = configurations.isReproStepsEnabled();
        executor.execute(() -> {
            if (!isCapturingEnabled()) {
                captor = null;
            }
        });
    }

    @Override
    public void addVisualUserStep(String screenshotName, String label, String title, String text) {
        executor.execute(() -> {
            if (!isCapturingEnabled()) {
                captor = null;
                return;
            }
            ReproStepsCaptor active = captor;
            if (active == null) {
                active = captorFactory.invoke();
                captor = active;
            }
            active.addVisualUserStep(screenshotName, label, title, text);
        });
    }

    /** The captor holding the steps so far, or null when none were recorded. */
    public ReproStepsCaptor getCaptor() {
        return captor;
    }
}
