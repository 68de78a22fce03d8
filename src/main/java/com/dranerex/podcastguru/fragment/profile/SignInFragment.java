/*
 * Shows a sign-in screen with Google, Apple and, when enabled, email buttons, then switches to a
 * signed-in panel whose message and continue button depend on subscription status. newInstance
 * sets a "started_for_cloud_sync" argument, and onCreateView uses it to pick one of two sign-in
 * panels and hide the other. After the base class reports success, onSignInSucceeded resets
 * backend VIP state, initializes user data and defaults for the Firebase user, and marks cloud
 * sync pending. It also registers mVipStatusListener, so updatePostSignInMessage reruns on VIP
 * changes until onDestroyView removes it. The view fields are filled in onCreateView and must be
 * set before onSignInSucceeded runs.
 */
package com.dranerex.podcastguru.fragment.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
import unnamed.HtmlText;
import unnamed.Initializer;

/**
 * Fragment to display the SignIn screen.
 */
public class SignInFragment extends BaseSignInFragment {

    @Override
    public void onSignInSucceeded(AccountDeleter.SignInProvider provider, AuthCredential credential) {
        super.onSignInSucceeded(provider, credential);

        // The panels are swapped before the Firebase user check, so the signed-in panel shows even
        // when the method returns early below.
        mSignInRequiredView.setVisibility(View.GONE);
        mSignedInView.setVisibility(View.VISIBLE);
        getUserSettings().addListener(mVipStatusListener);

        Context context = requireContext();
        BillingManager billingManager = BillingManager.getInstance(context);
        billingManager.resetBackendVip();

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no current user, the method returns after logging. User data setup, the
        // post-sign-in message and the cloud-sync flag are then all skipped, although the listener
        // is already registered.
        if (firebaseUser == null) {
            DebugLogger.error("PodcastGuru", "NULL Firebase user after authentication!");
            return;
        }

        DebugLogger.setUserId(firebaseUser.getUid());


        // Setup runs in order: user data, then defaults, then the user id is stored in settings.
        new Initializer().getUserDataInitializer(context).initialize();

        new Initializer().getDefaultsInitializer(context).populateDefaults();
        getUserSettings().setUserId(firebaseUser.getUid());

        // Fills in the message now; later status changes arrive through mVipStatusListener.
        updatePostSignInMessage();

        // This line is reached only when a Firebase user exists and setup has run.
        billingManager.setCloudSyncPending(true);
    }

    /**
     * Chooses the message and the continue button's text and action from isSubscribed. Each call
     * replaces the click listener, so only the action from the latest status stays active.
     * Subscribers continue through the host activity, and everyone else is sent to
     * BecomeVipActivity.
     */
    public final void updatePostSignInMessage() {
        TextView messageText = mSignedInView.findViewById(R.id.post_sign_in_message);
        
        // Check if user is VIP
        if (getUserSettings().isSubscribed()) {
            messageText.setText(R.string.enjoy_cloud_sync);
            mContinueButton.setText(R.string.button_continue);
            mContinueButton.setOnClickListener(v -> {
               
                FragmentActivity activity = getActivity();
                // If the host activity does not implement ContinueListener, the click does
                // nothing.
                if (activity instanceof ContinueListener) {
                    ((ContinueListener) activity).onContinue();
                }
            });
        } else {
            // Non-premium user
            messageText.setText(R.string.not_vip);
            mContinueButton.setText(R.string.upgrade_to_vip);
            mContinueButton.setOnClickListener(v -> {
               
                Intent intent = new Intent(requireContext(), BecomeVipActivity.class);
                startActivity(intent);
            });
        }
    }

    /**
     * Implemented by the host activity to learn when a subscribed user taps continue.
     */
    public interface ContinueListener {
        void onContinue();
    }


    public View mSignInRequiredView;
    public View mSignedInView;
    public Button mContinueButton;

    /**
     * The isVip value is ignored; updatePostSignInMessage re-reads isSubscribed itself.
     */
    public final Consumer<Boolean> mVipStatusListener = isVip -> updatePostSignInMessage();

    /**
     * Arguments are set only for true; for false they stay null, which onCreateView treats the
     * same as a false flag.
     */
    public static SignInFragment newInstance(boolean startedForCloudSync) {
        SignInFragment fragment = new SignInFragment();
        if (startedForCloudSync) {
            Bundle args = new Bundle();
            args.putBoolean("started_for_cloud_sync", true);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        
        // The continue button and signed-in panel are shared by both sign-in variants.
        mContinueButton = view.findViewById(R.id.button_signed_in_ok);
        mSignedInView = view.findViewById(R.id.signed_in);

        
        SignInButton googleSignInButton;
        View appleSignInButton;
        Button emailSignInButton;
        
        Bundle args = getArguments();
        // Cloud-sync variant: it uses the cloud-sync panel and buttons and hides the normal panel.
        if (args != null && args.getBoolean("started_for_cloud_sync", false)) {
            
            mSignInRequiredView = view.findViewById(R.id.sign_in_required_cloud_sync);
            googleSignInButton = view.findViewById(R.id.google_sign_in_button_cloud_sync);
            appleSignInButton = view.findViewById(R.id.apple_sign_in_button_cloud_sync);
            emailSignInButton = view.findViewById(R.id.email_sign_in_button_cloud_sync);
            view.findViewById(R.id.sign_in_required).setVisibility(View.GONE);
            BillingManager billingManager = BillingManager.getInstance(requireContext());
            
            TextView subTitle = view.findViewById(R.id.subtitle_cloud_sync);
            // LEGACY_VIP and FIREBASE_VIP get the vip_msg_og subtitle, and every other status gets
            // vip_msg, both rendered as HTML.
            if (billingManager.getStatus() == BillingManager.VipStatus.LEGACY_VIP || billingManager.getStatus() == BillingManager.VipStatus.FIREBASE_VIP) {
                subTitle.setText(HtmlText.fromHtml(getString(R.string.vip_msg_og))); 
            } else {
                subTitle.setText(HtmlText.fromHtml(getString(R.string.vip_msg)));
            }
           
        } else {
            // Normal sign in view
            mSignInRequiredView = view.findViewById(R.id.sign_in_required);
            googleSignInButton = view.findViewById(R.id.google_sign_in_button);
            appleSignInButton = view.findViewById(R.id.apple_sign_in_button);
            emailSignInButton = view.findViewById(R.id.email_sign_in_button);
            view.findViewById(R.id.sign_in_required_cloud_sync).setVisibility(View.GONE);
        }
        appleSignInButton.setOnClickListener(v -> signInWithApple());
        // The chosen panel is made visible whatever its layout default.
        mSignInRequiredView.setVisibility(View.VISIBLE);
        googleSignInButton.setOnClickListener(v -> signInWithGoogle());

        // When email sign-in is disabled, the button is hidden and gets no click listener.
        if (AppConfig.isEnableEmailSignIn()) {
            emailSignInButton.setOnClickListener(v -> signInWithEmail());
        } else {
            emailSignInButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the listener so settings changes no longer call updatePostSignInMessage against
        // this fragment's destroyed views.
        getUserSettings().removeListener(mVipStatusListener);
        super.onDestroyView();
    }

   

    
}
