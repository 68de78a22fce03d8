/*
 * Turns activity lifecycle and memory callbacks into session events and forwards activity
 * transitions to the rating-dialog tracker. A static flag links the two paths: the first resume
 * after an End posts a SessionEvent.Start and clears the flag. Each End, posted when the
 * started-activities count is zero or the UI is hidden, sets the flag again. For example, resuming
 * A and then B posts one Start; stopping both brings the count to 0 and posts an End with
 * userInitiated true, so the next resume posts a Start again.
 */
package ai.belmetor.library.sessionV3.manager;

import ai.belmetor.library.internal.lifecycle.ActivityLifecycleListener;
import ai.belmetor.library.internal.lifecycle.ComponentCallbacksListener;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.model.v3Session.SessionEvent;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import ai.belmetor.library.sessionV3.ratingDialogDetection.RatingDialogActivityListener;
import ai.belmetor.library.tracking.ActivityCounter;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import kotlin.jvm.internal.Reflection;


public final class SessionActivityObserver implements ActivityLifecycleListener, ComponentCallbacksListener {

    /**
     * True until a Start is posted and set again by every End, so at most one Start falls between
     * two consecutive Ends.
     */
    private static boolean isFirstResume = true;

    public final static SessionActivityObserver INSTANCE = new SessionActivityObserver();
    private SessionActivityObserver() {
    }

    /**
     * Posts an End with userInitiated true and sets the flag again.
     */
    private void startNewSession() {
        postSessionStart(true);
    }

    /**
     * Posts the Start event and clears the flag, so later resumes before the next End post
     * nothing.
     */
    private void pauseSession() {
        // The mask 1 leaves the first constructor argument at its default value
        final SessionEvent event = new SessionEvent.Start(false, true, 1, null);
        SessionManager.INSTANCE.postEvent(event);
        isFirstResume = false;
    }

    @Override
    public void onTrimMemory(int i) {
        // A trim signalling that the UI is hidden posts an End with userInitiated false.
        if (i == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            postSessionStart(/* userInitiated */false);
        }
    }

    /**
     * Both End paths pass through here, and setting the flag here is what lets the next resume
     * post a new Start.
     */
    private void postSessionStart(boolean isUserInitiated) {
        // The mask 1 leaves the first constructor argument at its default value
        final SessionEvent event = new SessionEvent.End(false, isUserInitiated, 1, null);
        SessionManager.INSTANCE.postEvent(event);
        isFirstResume = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        // Hands the activity itself to the tracker on creation, while resume and destroy pass only
        // the Kotlin simple class name.
        getRatingDialogTracker().trackActivity(activity);
    }

    private ActivityCounter getStartedActivitiesCounter() {
        return CoreServiceLocator.getStartedActivitiesCounter();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isFirstResume) {
            pauseSession();
        }
        getRatingDialogTracker().onDialogStarted(Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName());
    }

    private RatingDialogActivityListener getRatingDialogTracker() {
        return SessionServiceLocator.INSTANCE.getRatingDialogTracker();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Posts an End only when the shared started-activities counter reports that none are left.
        if (getStartedActivitiesCounter().getCount() == 0) {
            startNewSession();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getRatingDialogTracker().onDialogEnded(
                Reflection.getOrCreateKotlinClass(activity.getClass()).getSimpleName()
        );
        // Destroy runs the same check, so an End is posted here too when no started activities
        // remain.
        if (getStartedActivitiesCounter().getCount() == 0) {
            startNewSession();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // This callback and the remaining empty overrides defer to the interfaces' default
        // methods.
        ActivityLifecycleListener.super.onActivityPaused(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Only checks its arguments and throws NullPointerException, carrying the parameter name,
        // when either one is null.
        java.util.Objects.requireNonNull(activity, "activity");
        java.util.Objects.requireNonNull(bundle, "bundle");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityLifecycleListener.super.onActivityStarted(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        ComponentCallbacksListener.super.onConfigurationChanged(configuration);
    }

    @Override
    public void onLowMemory() {
        ComponentCallbacksListener.super.onLowMemory();
    }
}
