/*
 * Runs an OAuth authorization-code sign-in with PKCE against Alby and reports the outcome to the
 * host activity as RESULT_OK or RESULT_CANCELED. Tapping agree calls launchAuthBrowser, which
 * creates a random code verifier, derives its S256 challenge and opens the authorization URL in a
 * Custom Tab. The returned code comes in through onAuthCodeReceived. startAlbyAuth then exchanges
 * it with the stored verifier for tokens and fetches the user profile, and AuthSuccessListener
 * finishes the activity on success. The verifier is kept across recreation through the saved
 * state. The code must be delivered before the fragment resumes, because onResume treats a return
 * from the browser with a verifier but no code as a cancellation.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import unnamed.AlbyCredentials;
import unnamed.AlbyRepository;
import unnamed.Analytics;
import androidx.browser.customtabs.CustomTabsIntent;
import unnamed.DebugLogger;

public class AlbySignInFragment extends BaseFragment {

    /**
     * PKCE secret created by launchAuthBrowser; it stays null until the user starts the flow,
     * which is how onResume tells a fresh screen from a return from the browser.
     */
    public String codeVerifier;
    /**
     * Set as soon as any code, even an empty one, has been delivered, so the next onResume does
     * not cancel the activity.
     */
    public boolean authCodeReceived;

    public void onAuthCodeReceived(String code) {
        authCodeReceived = true;

        // A null or empty code means the redirect carried no authorization, so the activity ends
        // as cancelled without contacting the server.
        if (TextUtils.isEmpty(code)) {
            requireActivity().setResult(Activity.RESULT_CANCELED);
            requireActivity().finish();
            return;
        }

        startAlbyAuth(code, codeVerifier);
    }

    /**
     * The verifier must be the one whose hash was sent as code_challenge; under PKCE the token
     * exchange fails otherwise and lands in the error callback.
     */
    public final void startAlbyAuth(String authCode, String codeVerifier) {
        Context ctx = getContext();
        // Without a context the fragment is detached, so nothing is started and the activity is
        // left untouched.
        if (ctx == null) {
            return;
        }

        AlbyRepository repository = AlbyRepository.getInstance(ctx);
        repository.exchangeAuthCode(authCode, codeVerifier,
                tokens -> {
                    // The fragment may have detached by the time tokens arrive; in that case the
                    // result is dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    // On success the listener finishes the activity with RESULT_OK; a failed
                    // profile fetch does not reach this listener.
                    repository.fetchUserProfile(new AuthSuccessListener(this));
                },
                error -> {
                    if (getActivity() == null) {
                        return;
                    }

                    DebugLogger.error("PodcastGuru", "Error authenticating user!", (Throwable) error);

                    getActivity().setResult(Activity.RESULT_CANCELED);

                    getActivity().finish();
                });
    }

    /**
     * 64 random bytes give an 86-character URL-safe string without padding (512 bits / 6 bits per
     * character, rounded up). This is within the 43 to 128 characters PKCE allows.
     */
    public final String generateCodeVerifier() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] codeVerifier = new byte[64];
        secureRandom.nextBytes(codeVerifier);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(codeVerifier);
    }

    /**
     * The S256 challenge is Base64url of the SHA-256 of the verifier's ASCII bytes. A 32-byte hash
     * always encodes to 43 characters.
     */
    public final String computeCodeChallenge(String codeVerifier) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    public final void launchAuthBrowser() {
        AlbyCredentials credentials = AlbyRepository.DEFAULT_CONFIG;
        // Stored in the field before the browser opens, so it is still available when the code
        // returns and gets written by onSaveInstanceState.
        codeVerifier = generateCodeVerifier();
        String codeChallenge;
        try {
            codeChallenge = computeCodeChallenge(codeVerifier);
        } catch(Exception e) {
            // Without a challenge the flow cannot start, so the activity is closed.
            DebugLogger.error("PodcastGuru", "generateCodeChallenge failed", e);

            requireActivity().finish();
            return;
        }

        // Joined with single spaces into "account:read balance:read payments:send";
        // appendQueryParameter URL-encodes the result.
        String[] scopes = {"account:read", "balance:read", "payments:send"};
        String url = Uri.parse(credentials.getAuthUrl()).buildUpon()
                .appendQueryParameter("client_id", credentials.getClientId())
                .appendQueryParameter("code_challenge", codeChallenge)
                .appendQueryParameter("code_challenge_method", "S256")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", credentials.getRedirectUri())
                .appendQueryParameter("scope", String.join(" ", scopes))
                .build().toString();

        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();

        try {
            intent.launchUrl(requireContext(), Uri.parse(url));
        } catch(Exception e) {
            // Reached when no app can open the URL; the user sees a toast and the activity ends as
            // cancelled.
            DebugLogger.error("PodcastGuru", "Error launching Alby sign-in intent", e);

            showToastResource(R.string.unable_to_start_browser_for_sign_in, Toast.LENGTH_SHORT);

            requireActivity().setResult(Activity.RESULT_CANCELED);
            requireActivity().finish();
            return;
        }
    }

    public static void startAuthFlow(AlbySignInFragment fragment) {
        fragment.launchAuthBrowser();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alby_sign_in, container, false);

        View disclaimer = view.findViewById(R.id.disclaimer);

        View agreeBtn = view.findViewById(R.id.agree_btn);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disclaimer is hidden before the browser opens, so it is not shown again when
                // the user returns.
                disclaimer.setVisibility(View.GONE);
                startAuthFlow(AlbySignInFragment.this);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLogger.debug("PodcastGuru", "AlbySignInFragment: onResume authCodeReceived: " + authCodeReceived);

        // The screen only logs a view when no flow has started, when a code has already arrived,
        // or when the fragment is detached. Any other resume means the user came back from the
        // browser without a code.
        if (codeVerifier == null || authCodeReceived || getActivity() == null) {
            Analytics.logScreenView(getContext(), "AlbySignIn");
            return;
        }

        DebugLogger.debug("PodcastGuru", "AlbySignInFragment: user cancelled the authentication flow");

        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The activity can be destroyed while the browser is in front. Without this, the restored
        // fragment would have a null verifier and could neither exchange the code nor detect a
        // cancellation.
        outState.putString("codeVerifier", codeVerifier);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // onViewStateRestored runs before onResume, so the cancellation check in onResume sees
            // the restored verifier.
            codeVerifier = savedInstanceState.getString("codeVerifier");
        }
    }
}
