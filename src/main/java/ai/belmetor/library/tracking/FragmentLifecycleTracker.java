/*
 * Forwards seven fragment lifecycle callbacks to the internal tracking delegate singleton, which
 * receives only the Fragment. The FragmentManager, Context, View and saved Bundle are dropped, so
 * the delegate cannot tell which manager reported an event. Callbacks not overridden here, such as
 * created or destroyed, keep the base behaviour and reach no tracker. Events arrive only after an
 * instance is registered with a FragmentManager.
 */
package ai.belmetor.library.tracking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentLifecycleTracker extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        // Each override runs the base callback before notifying the delegate, so the delegate sees
        // an event only after the framework hook has returned; keep this order when adding
        // callbacks.
        super.onFragmentAttached(fm, f, context);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentAttached(f);
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentDetached(f);
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentPaused(f);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentResumed(f);
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentStarted(f);
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentStopped(f);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        BelmetorInternalTrackingDelegate.getInstance().onFragmentViewCreated(f);
    }
}
