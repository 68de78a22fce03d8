/*
 * Runs an OAuth authorization-code sign-in with PKCE in a Custom Tab and closes the hosting
 * activity with a result. After the user taps agree on the disclaimer, a random code verifier is
 * generated, its SHA-256 challenge goes into an authorization URL built from AlbyAuthService
 * credentials, and the browser is opened. The returned code arrives through onAuthCodeReceived and
 * is exchanged together with the same verifier; codeVerifier is saved with the instance state so
 * the exchange still works after recreation. If the fragment resumes after the browser opened but
 * no code arrived, the flow counts as cancelled and the activity finishes with RESULT_CANCELED.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import unnamed.AlbyAuthService;
import unnamed.AlbyCredentials;
import unnamed.Analytics;
import unnamed.DebugLogger;

public class StrikeSignInFragment extends BaseFragment {
    /**
     * Set by onAuthCodeReceived even for an empty code; onResume uses it to tell a returned
     * redirect from a cancelled flow.
     */
    public boolean authCodeReceived;
    /**
     * Null until the browser is launched, so non-null marks that the sign-in flow has started.
     */
    public String codeVerifier;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_strike_sign_in, container, false);
        View disclaimer = rootView.findViewById(R.id.disclaimer);

        View disclaimerBtn = rootView.findViewById(R.id.agree_btn);
        disclaimerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disclaimer.setVisibility(View.GONE);
                launchAuthBrowser();
            }
        });
        return rootView;
    }

    /**
     * S256 challenge: URL-safe Base64 without padding of the SHA-256 hash of the verifier's ASCII
     * bytes; the 32-byte hash always encodes to 43 characters.
     */
    private String computeCodeChallenge(String codeVerifier) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] digestForChallenge = messageDigest.digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digestForChallenge);
    }

    /**
     * 64 random bytes encode to 86 characters without padding, inside the 43 to 128 character
     * length PKCE allows.
     */
    private String generateCodeVerifier() {
        final SecureRandom secureRandom = new SecureRandom();
        final byte[] CODE_VERIFIER = new byte[64];
        secureRandom.nextBytes(CODE_VERIFIER);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(CODE_VERIFIER);
    }

    private void exchangeCode(String code, String codeVerifier) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        AlbyAuthService authService = AlbyAuthService.getInstance(context);
        // On success only AuthSuccessConsumer is registered; the activity closes with RESULT_OK
        // once the service hands that consumer a profile.
        authService.authenticate(code, codeVerifier, (ignored)->{
            if (getActivity() == null) {
                return;
            }
            authService.setSuccessConsumer(new AuthSuccessConsumer(this));
        }, (apiError)->{
            // Both callbacks return early when the fragment is detached, since there is no
            // activity to finish.
            if(getActivity()==null) {
                return;
            }
            DebugLogger.error("PodcastGuru", "Error authenticating user!", apiError);
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        });
    }

    private void launchAuthBrowser() {
        AlbyCredentials credentials = AlbyAuthService.credentials;
        // Kept in the field because the same verifier must go with the code in exchangeCode after
        // the browser returns.
        codeVerifier = generateCodeVerifier();

        String codeChallenge;
        try {
            codeChallenge = computeCodeChallenge(codeVerifier);
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "generateCodeChallenge failed", e);
            requireActivity().finish();
            return;
        }

        // Scopes are joined with single spaces into one scope parameter.
        List<String> scopes = Arrays.asList("partner.account.profile.read", "partner.balances.read",
                "partner.payment-quote.lightning.create", "partner.payment-quote.execute", "partner.payment.read",
                "partner.rates.ticker", "offline_access", "openid");
        String scope = String.join(" ", scopes);
        String authUrl = Uri.parse(credentials.getAuthUrl()).buildUpon()
                .appendQueryParameter("client_id", credentials.getClientId())
                .appendQueryParameter("code_challenge", codeChallenge)
                .appendQueryParameter("code_challenge_method", "S256")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", credentials.getRedirectUri())
                .appendQueryParameter("scope", scope).build().toString();

        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        // If the Custom Tab can't be launched, a toast is shown and the activity finishes with
        // RESULT_CANCELED.
        try {
            intent.launchUrl(requireContext(), Uri.parse(authUrl));
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Error launching Strike sign-in intent", e);
            showToastResource(R.string.unable_to_start_browser_for_sign_in, 0);
            requireActivity().setResult(Activity.RESULT_CANCELED);
            requireActivity().finish();
            return;
        }
    }

    public void onAuthCodeReceived(String authCode) {
        authCodeReceived = true;
        // TextUtils.isEmpty also covers null, so a missing or empty code cancels the flow instead
        // of being exchanged.
        if (TextUtils.isEmpty(authCode)) {
            requireActivity().setResult(Activity.RESULT_CANCELED);
            requireActivity().finish();
            return;
        }

        exchangeCode(authCode, codeVerifier);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogger.debug("PodcastGuru", "StrikeSignInFragment: onResume authCodeReceived: " + authCodeReceived);
        // Before the first launch codeVerifier is null, so the disclaimer screen resumes normally;
        // the code must arrive before this resume for the flow to count as completed.
        if (codeVerifier != null && !authCodeReceived && getActivity() != null) {
            // came back to the activity without redirect, the authentication was cancelled
            DebugLogger.debug("PodcastGuru", "StrikeSignInFragment: user cancelled the authentication flow");
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return;
        }
        Analytics.logScreenView(getContext(), "StrikeSignIn");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment can still exchange the code; authCodeReceived is not saved
        // and starts false after recreation.
        outState.putString("codeVerifier", codeVerifier);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            codeVerifier = savedInstanceState.getString("codeVerifier");
        }
    }
}
