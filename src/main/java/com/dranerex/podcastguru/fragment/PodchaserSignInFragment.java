package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.DebugLogger;
import unnamed.PodchaserManager;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Sends the user to the browser for Podchaser sign-in and always ends by finishing its activity
 * with RESULT_OK or RESULT_CANCELED.
 */
public class PodchaserSignInFragment extends BaseFragment {

    /**
     * Only authStarted is written to the saved state. authCodeReceived starts false again after
     * the fragment is recreated.
     */
    public boolean authStarted;
    public boolean authCodeReceived;  // True once we detect an auth code

    private void launchSignInIntent() {
        // This is set before the browser opens, so the resume that follows the return from the
        // browser is not treated as a first visit.
        authStarted = true;

        CustomTabsIntent envelope = new CustomTabsIntent.Builder().build();

        try {
            // The "&" join expects the configured URL to already carry a query string. The "t"
            // parameter makes each launch's URL different.
            Uri uri = Uri.parse(AppConfig.getPodchaserIosOauthUrl() + "&t=" + System.currentTimeMillis());
            envelope.launchUrl(requireContext(), uri);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Error launching Podchaser sign-in intent", e);
            showToastResource(R.string.unable_to_start_browser_for_sign_in, Toast.LENGTH_SHORT);
            requireActivity().setResult(Activity.RESULT_CANCELED);
            requireActivity().finish();
        }
    }

    public final void authenticate(String authCode) {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        PodchaserManager manager = PodchaserManager.getInstance(ctx);
        manager.signIn(authCode, result -> {
            // The result can arrive after the fragment has detached. With no activity, there is
            // nothing to set a result on.
            if (getActivity() == null) {
                return;
            }

            // Try to retrieve the podchaser user profile while we're at it.
            manager.fetchUserProfile(null, null);

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }, error -> {
            if (getActivity() == null) {
                return;
            }
            DebugLogger.error("PodcastGuru", "Error authenticating user!", (Throwable) error);
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        });
    }

    /**
     * Receives the code returned from the browser. An empty or null code cancels the flow;
     * otherwise the activity stays open until sign-in reports back.
     */
    public void handleAuthCode(String authCode) {
        authStarted = true;  // Should have already happened, but just ensure it did
        authCodeReceived = true;
        if (TextUtils.isEmpty(authCode)) {
            // No auth code -> treat like we cancelled the auth flow.
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
            return;
        }
        authenticate(authCode);

        // Don't finish the activity here; we'll do it when we get the auth token
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_podchaser_sign_in, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLogger.debug("PodcastGuru", "PodchaserSignInFragment: onResume authCodeReceived: " + authCodeReceived + " authStarted: " + authStarted);

        if (authStarted && !authCodeReceived && getActivity() != null) {

            // We've been here before and already launched the browser, but we seem to have returned without
            // actually getting an auth code -> Assume the user cancelled, and we're done here.
            DebugLogger.debug("PodcastGuru", "PodchaserSignInFragment: user cancelled the authentication flow");
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return;
        }

        if (!authStarted) {
            // This is the first time here;  launch the sign-in intent
            launchSignInIntent();
        }
        Analytics.logScreenView(getContext(), "PodchaserSignIn");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("authStarted", authStarted);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation, a resume without a code counts as a cancel rather than launching
            // the browser again.
            authStarted = savedInstanceState.getBoolean("authStarted");
        }

    }
}
