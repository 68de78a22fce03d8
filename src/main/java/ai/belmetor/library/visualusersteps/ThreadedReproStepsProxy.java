/*
 * Forwards repro-step calls to a ReproStepsCaptor that is created and dropped on an executor. Each
 * step or log call wraps its arguments in a small Function0, hands it to postAction and returns at
 * once. When the action runs, it resolves the captor: it creates one from captorFactory while
 * capturing is enabled, or cleans, resets and releases it when capturing is off, and it forwards
 * the call only if a captor remains. refresh runs that resolution alone. fetch and
 * getCurrentParent instead read the captor directly on the calling thread, and executeAndWait
 * blocks until an action's result is ready.
 */
package ai.belmetor.library.visualusersteps;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.interactionstracking.IBGUINode;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.SingleThreadPoolExecutor;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Future;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ThreadedReproStepsProxy extends ReproStepsProxyBase
        implements ReproStepsCapturingProxy {
    /**
     * Volatile because posted actions, refresh() among them, write it on the executor thread, and
     * fetch, getCurrentParent and getCaptor read it from any thread.
     */
    private volatile ReproStepsCaptor captor;
    /**
     * Called whenever no captor is held and capturing is enabled, so a fresh captor follows every
     * discard.
     */
    private final Function0 captorFactory;
    /**
     * Runs every posted action and each executeAndWait task.
     */
    private final SingleThreadPoolExecutor executor;

    public ThreadedReproStepsProxy(
            Function0 captorFactory,
            SingleThreadPoolExecutor executor
    ) {
        super();
        this.captorFactory = captorFactory;
        this.executor = executor;
    }

    /**
     * Each posted action reads this to start resolving the captor.
     */
    public final ReproStepsCaptor getCaptor() {
        return this.captor;
    }

    @Override
    public void refresh() {
        // Lets a change in the enabled state create or drop the captor without waiting for the
        // next step call.
        postAction(() -> {
            syncCaptor();
            return Unit.INSTANCE;
        });
    }

    @Override
    public Function1 getEnabledCheck() {
        return ReproStepsEnabledCheck.INSTANCE;
    }

    private final void runAction(Function0 action) {
        action.invoke();
    }

    private final ReproStepsCaptor createCaptor(ReproStepsCaptor existing) {
        // An existing captor is returned as it is; only a missing one is built and stored.
        if (existing == null) {
            existing = (ReproStepsCaptor) captorFactory.invoke();
            // Storing the new captor in the field lets later actions and fetch see it.
            captor = existing;
        }
        return existing;
    }

    // Returns a usable captor while capturing is enabled; otherwise drops the current one.
    private final ReproStepsCaptor resolveCaptor(ReproStepsCaptor existing) {
        // The enabled state is read again on every action, so disabling takes effect at the next
        // posted call.
        if (isCapturingEnabled()) {
            return createCaptor(existing);
        }
        // With capturing off and no captor there is nothing to clean, and returning null tells the
        // caller to skip its step.
        if (existing != null) {
            discardCaptor();
        }
        return null;
    }

    private final void discardCaptor() {
        if (captor == null) {
            return;
        }
        // The volatile field is read once, so clean and reset act on the same instance.
        ReproStepsCaptor activeCaptor = captor;
        if (activeCaptor != null) {
            activeCaptor.clean();
            activeCaptor.reset();
        }
        // Because the field is nulled after clean and reset, the next enabled action builds a new
        // captor through captorFactory.
        releaseCaptor();
    }

    /**
     * This runs through the executor, in order with the posted actions. It creates the captor when
     * capturing is enabled and discards it otherwise.
     */
    private final void syncCaptor() {
        if (isCapturingEnabled()) {
            createCaptor(captor);
        } else {
            discardCaptor();
        }
    }

    private final boolean isReproStepsAvailable() {
        // Availability is read from the persisted feature state on each check.
        return InstabugCore.isFeatureAvailablePersistable("REPRO_STEPS");
    }

    private final void releaseCaptor() {
        captor = null;
    }

    @Override
    public boolean isCapturingEnabled() {
        // Both the base switch and the persisted REPRO_STEPS feature must be on.
        return super.isCapturingEnabled() && isReproStepsAvailable();
    }

    @Override
    public void postAction(Function0 action) {
        // Returns without waiting; the action runs later on the executor.
        this.executor.execute(() -> runAction(action));
    }

    @Override
    public void addVisualUserStep(String actionName, final Bitmap screenshot) {
        // The arguments are captured when this method is called; the screenshot reaches the captor
        // only when the action runs.
        final class ImageStepAction extends Lambda implements Function0 {
            ImageStepAction() {
                super(0);
            }

            public final void execute() {
                // Resolving here can also discard the captor, so a step posted while capturing is
                // off is dropped without notice.
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    active.addVisualUserStep(actionName, screenshot);
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new ImageStepAction());
    }

    @Override
    public void addVisualUserStep(
            final String screenshotName,
            final String label,
            final String title,
            final String text,
            final int seconds
    ) {
        final class StepAction extends Lambda implements Function0 {
            StepAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    active.addVisualUserStep(screenshotName, label, title, text, seconds);
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new StepAction());
    }

    @Override
    public void addVisualUserStep(
            final String screenshotName,
            final String label,
            final String title,
            final String text
    ) {
        // This overload posts nothing itself; it delegates to the interface's DefaultImpls,
        // passing this proxy.
        ReproStepsCapturingProxy.DefaultImpls.addVisualUserStep(this, screenshotName, label, title, text);
    }

    @Override
    public void addVisualUserStep(
            final String screenshotName,
            final String label,
            final IBGUINode root,
            final Future action
    ) {
        final class ViewStepAction extends Lambda implements Function0 {
            ViewStepAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    // The Future is handed on as given; this action does not wait for it.
                    active.addVisualUserStep(screenshotName, label, root, action);
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new ViewStepAction());
    }

    @Override
    public Object executeAndWait(Function0 action) {
        try {
            // Blocks the calling thread until the task has run on the executor, then returns its
            // result; an exception from the action arrives wrapped in the ExecutionException that
            // Future.get raises.
            return executor.submit(() -> action.invoke()).get();
        } catch (Throwable error) {
            // Future.get declares checked exceptions; they are passed on unchanged.
            throw rethrow(error);
        }
    }

    @Override
    public void clean() {
        final class CleanAction extends Lambda implements Function0 {
            CleanAction() {
                super(0);
            }

            public final void execute() {
                // Like every step action, this resolves the captor first, so with capturing off
                // the captor is cleaned, reset and released rather than only cleaned.
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    active.clean();
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new CleanAction());
    }

    @Override
    public void duplicateCurrentParent() {
        final class DuplicateParentAction extends Lambda implements Function0 {
            DuplicateParentAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                Object result = null;
                if (active != null) {
                    active.duplicateCurrentParent();
                    result = Unit.INSTANCE;
                }

                // result stays null only when no captor was resolved, and that case is logged at
                // debug level.
                if (result == null) {
                    BelmetorSDKLogger.d("BELMETOR-Core",
                            "Manual Screenshot wasn't captured as the repro_steps feature seems to be disabled for your Belmetor company account. Please contact support for more information.");
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new DuplicateParentAction());
    }

    @Override
    public ArrayList fetch() {
        Object result;
        try {
            // Runs on the caller's thread rather than through the executor, so it sees whichever
            // captor was last stored.
            ReproStepsCaptor activeCaptor = captor;
            result = activeCaptor != null ? activeCaptor.fetch() : null;
        } catch (Throwable error) {
            // createFailure wraps the throwable in Result.Failure, so one variable holds either
            // the list or the failure, and the check below tells them apart.
            result = ResultKt.createFailure(error);
        }

        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while fetching VisualUserSteps",
                    error);
            // A failure is logged and replaced by an empty list; a missing captor also gives an
            // empty list, so fetch never returns null.
            result = new ArrayList<>();
        }

        ArrayList parent = (ArrayList) result;
        if (parent == null) {
            parent = new ArrayList<>();
        }
        return parent;
    }

    @Override
    public Parent getCurrentParent() {
        Object parent = null;
        Object result;
        try {
            ReproStepsCaptor activeCaptor = captor;
            // Like fetch, this reads the field directly on the caller's thread.
            result = activeCaptor != null ? activeCaptor.getCurrentParent() : null;
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }

        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        // Unlike fetch there is no fallback: both a missing captor and a logged failure return
        // null.
        if (error == null) {
            parent = result;
        } else {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while calling getCurrentParent",
                    error);
        }

        return (Parent) parent;
    }

    @Override
    public void logBackgroundStep() {
        final class LogBackgroundAction extends Lambda implements Function0 {
            LogBackgroundAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    // Each log call posts an action that, while capturing is off, only discards
                    // any captor that is held.
                    active.logBackgroundStep();
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new LogBackgroundAction());
    }

    @Override
    public void logFocusChange(final View focusedView, final View currentView) {
        final class LogFocusChangeAction extends Lambda implements Function0 {
            LogFocusChangeAction() {
                super(0);
            }

            public final void execute() {
                // The action holds both views strongly until it runs.
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    active.logFocusChange(focusedView, currentView);
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new LogFocusChangeAction());
    }

    @Override
    public void logForegroundStep() {
        final class LogForegroundAction extends Lambda implements Function0 {
            LogForegroundAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    active.logForegroundStep();
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new LogForegroundAction());
    }

    @Override
    public void logInstabugEnabledStep() {
        final class LogInstabugEnabledAction extends Lambda implements Function0 {
            LogInstabugEnabledAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    active.logInstabugEnabledStep();
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new LogInstabugEnabledAction());
    }

    @Override
    public void logKeyboardEvent(final boolean keyboardVisible) {
        final class LogKeyboardEventAction extends Lambda implements Function0 {
            LogKeyboardEventAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    // keyboardVisible is copied into the action when this method is called.
                    active.logKeyboardEvent(keyboardVisible);
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new LogKeyboardEventAction());
    }

    @Override
    public void removeLastTapStep() {
        final class RemoveLastTapAction extends Lambda implements Function0 {
            RemoveLastTapAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    // The removal acts on the steps the captor holds when the action runs, not
                    // when this method is called.
                    active.removeLastTapStep();
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new RemoveLastTapAction());
    }

    @Override
    public void removeScreenshotId(final String screenshotId) {
        final class RemoveScreenshotIdAction extends Lambda implements Function0 {
            RemoveScreenshotIdAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    active.removeScreenshotId(screenshotId);
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new RemoveScreenshotIdAction());
    }

    @Override
    public void reset() {
        final class ResetAction extends Lambda implements Function0 {
            ResetAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    // With capturing off, resolving discards the captor, and that discard resets
                    // it instead.
                    active.reset();
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new ResetAction());
    }

    @Override
    public void setLastView(final WeakReference view) {
        final class SetLastViewAction extends Lambda implements Function0 {
            SetLastViewAction() {
                super(0);
            }

            public final void execute() {
                final ReproStepsCaptor active = resolveCaptor(getCaptor());
                if (active != null) {
                    // Only the WeakReference is held, so its view may be gone by the time the
                    // captor receives it.
                    active.setLastView(view);
                }
            }

            @Override
            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }
        }

        this.postAction(new SetLastViewAction());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
