/*
 * Shows a reduced sign-in screen with one sign-in panel, a close button and a VIP upgrade button.
 * After the base class reports success, onSignInSucceeded swaps to the signed-in panel, resets
 * backend VIP state and initializes user data and defaults for the Firebase user. It then shows
 * the upgrade button only to non-subscribers. mVipStatusListener keeps that visibility current
 * until onDestroyView removes it. Unlike SignInFragment, it has no cloud-sync variant and does not
 * mark cloud sync pending.
 */
package com.dranerex.podcastguru.fragment.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.SignInButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BecomeVipActivity;

import java.util.function.Consumer;

import unnamed.AccountDeleter;
import unnamed.AppConfig;
import unnamed.BillingManager;
import unnamed.DebugLogger;
import unnamed.Initializer;

public class SimpleSignInFragment extends BaseSignInFragment {

    @Override
    public void onSignInSucceeded(AccountDeleter.SignInProvider provider, AuthCredential credential) {
        super.onSignInSucceeded(provider, credential);
        // The panels are swapped and the listener is added before the user check, so they take
        // effect even on the early return.
        mSignInRequiredView.setVisibility(View.GONE);
        mSignedInView.setVisibility(View.VISIBLE);
        getUserSettings().addListener(mVipStatusListener);

        Context context = requireContext();
        BillingManager billingManager = BillingManager.getInstance(context);
        billingManager.resetBackendVip();

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no Firebase user, setup is skipped and the upgrade button keeps whatever visibility
        // it already had.
        if (firebaseUser == null) {
            DebugLogger.error("PodcastGuru", "NULL Firebase user after authentication!");
            return;
        }

        DebugLogger.setUserId(firebaseUser.getUid());


        // Setup runs in order: user data, then defaults, then the user id is stored in settings.
        new Initializer().getUserDataInitializer(context).initialize();

        new Initializer().getDefaultsInitializer(context).populateDefaults();
        getUserSettings().setUserId(firebaseUser.getUid());

        updateUpgradeButtonVisibility();
    }

    /**
     * Subscribers see no upgrade button (GONE); everyone else sees it (VISIBLE).
     */
    private void updateUpgradeButtonVisibility() {
        mVipUpgradeButton.setVisibility(getUserSettings().isSubscribed() ? View.GONE : View.VISIBLE);
    }

    /**
     * A separate type from SignInFragment.ContinueListener, so the host must implement this one
     * for the close button to do anything.
     */
    public interface ContinueListener {
        void onContinue();
    }

    public View mSignInRequiredView;
    public View mSignedInView;

    /**
     * The isVip value is ignored; the visibility is recomputed from isSubscribed.
     */
    public final Consumer<Boolean> mVipStatusListener = isVip -> updateUpgradeButtonVisibility();

    public View mVipUpgradeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_sign_in, container, false);

        mVipUpgradeButton = view.findViewById(R.id.vip_upgrade_button);
        // Opens BecomeVipActivity whenever the button is visible and tapped.
        mVipUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), BecomeVipActivity.class);
                startActivity(intent);
            }
        });
        
        // Close notifies the host only if it implements ContinueListener; otherwise the tap does
        // nothing.
        view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                FragmentActivity activity = getActivity();
                if (activity instanceof ContinueListener) {
                    ((ContinueListener) activity).onContinue();
                }
            }
        });

        mSignedInView = view.findViewById(R.id.signed_in);
        mSignInRequiredView = view.findViewById(R.id.sign_in_required);
        SignInButton googleSignInButton = view.findViewById(R.id.google_sign_in_button);
        View appleSignInButton = view.findViewById(R.id.apple_sign_in_button);
        Button emailSignInButton = view.findViewById(R.id.email_sign_in_button);

        appleSignInButton.setOnClickListener(v -> signInWithApple());
        // The sign-in panel is made visible whatever its layout default.
        mSignInRequiredView.setVisibility(View.VISIBLE);
        googleSignInButton.setOnClickListener(v -> signInWithGoogle());

        // When email sign-in is disabled, the button is hidden and gets no listener.
        if (AppConfig.isEnableEmailSignIn()) {
            emailSignInButton.setOnClickListener(v -> signInWithEmail());
        } else {
            emailSignInButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops settings from calling back into this fragment's destroyed views.
        getUserSettings().removeListener(mVipStatusListener);
        super.onDestroyView();
    }

}
