/*
 * Displays the signed-in Alby account's profile and sats balance, and offers sign-out.
 * onCreateView inflates the layout and caches its views, and each onResume asks AlbyManager for
 * the profile and the balance, whose callbacks fill those views. The balance is first shown in
 * sats alone. A second asynchronous conversion then rewrites it with a currency amount, but only
 * if currentSats still holds the balance that was converted. The sign-out button opens a
 * confirmation dialog whose positive button clears cookies, signs out through AlbyManager and
 * finishes the hosting activity.
 */
package com.dranerex.podcastguru.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import ni.AppUtils;
import ni.Logger;

import nk.AlbyManager;

import com.bumptech.glide.Glide;

import zi.Result;

public class AlbyUserProfileFragment extends Fragment {

    // View elements for profile data
    private View rootView;
    private TextView userName;
    private TextView userEmail;
    private TextView userBalance;
    private TextView conversionNote;
    private ImageView userImage;

    /**
     * Converted amounts are formatted with the default locale's currency style (symbol, grouping,
     * decimals).
     */
    private final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
    /**
     * Last balance delivered by loadBalance, or null when loading failed; each conversion callback
     * compares against it so that a result for an older balance is dropped.
     */
    private Long currentSats;

    /**
     * Only the positive button performs the sign-out; the negative button just dismisses, leaving
     * the account signed in.
     */
    private void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.alby);
        builder.setMessage(R.string.signout_warn);
        builder.setIcon(R.drawable.alby_icon_head_yellow_500x500);
        builder.setPositiveButton(R.string.sign_out, this::signOut);
        builder.setNegativeButton(R.string.cancel, AlbyUserProfileFragment::dismissDialog);
        androidx.appcompat.app.AlertDialog dlg = builder.create();
        dlg.show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Removes every cookie from the app-wide CookieManager, signs out through AlbyManager, then
     * closes the dialog and finishes the host activity, so the profile screen is not left open
     * after sign-out.
     */
    private void signOut(DialogInterface dialogInterface, int i) {
        // Delete cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback means the outcome of the asynchronous cookie removal is not reported.
        cookieManager.removeAllCookies(null);

        AlbyManager albyService = AlbyManager.getInstance(requireContext());
        albyService.signOut();

        dialogInterface.dismiss();
        // Finish activity
        requireActivity().finish();
    }

    /**
     * Called when Sign Out button is clicked
     *
     * @param view Corresponding view
     */
    private void onSignOutClick(View view) {
        showSignOutDialog();
    }

    /**
     * Shows Alby user's profile data
     *
     * @param profile Alby user's profile
     */
    private void showProfile(UserProfile profile) {
        // A null profile is only logged; name, email and image keep whatever they showed before.
        if (profile == null) {
            Logger.error("PodcastGuru", "Error retrieving Alby profile");
            return;
        }

        userName.setText(profile.c());
        userEmail.setText(profile.b());

        // The image load starts only when Z0() is non-null and AppUtils.isDestroyed does not
        // report it destroyed; otherwise the text fields are still updated.
        if (Z0() != null && !AppUtils.isDestroyed(Z0())) {
            Glide.with(rootView)
                    .load(profile.a())
                    .placeholder(R.drawable.alby_icon_head_yellow_500x500)
                    .into(userImage);
        }
    }

    /**
     * Shows Alby balance in additional currency
     *
     * @param sats   Balance in sats
     * @param amount Amount converted to required currency, or null if conversion is not available.
     */
    private void showBalance(long sats, String amount) {
        // For example, sats 1500 with a null amount gives "1500 sats" and hides the rate note;
        // with amount "$0.95" it gives "1500 sats ($0.95)" and shows the note.
        if (amount == null) {
            userBalance.setText(sats + " sats");
            conversionNote.setVisibility(View.GONE);
        } else {
            userBalance.setText(sats + " sats (" + amount + ")");
            conversionNote.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alby_user_profile, container, false);


        userName = rootView.findViewById(R.id.user_name);
        userEmail = rootView.findViewById(R.id.user_email);
        userBalance = rootView.findViewById(R.id.user_balance);
        conversionNote = rootView.findViewById(R.id.conversion_note);
        userImage = rootView.findViewById(R.id.user_image);

        // The parentheses are added once here, because showBalance only toggles the note's
        // visibility.
        conversionNote.setText("(" + getString(R.string.conversion_rate_provided_by_alby) + ")");

        View btnSignOut = rootView.findViewById(R.id.sign_out);

        btnSignOut.setOnClickListener(this::onSignOutClick);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        unnamed.Analytics.logScreenView(getContext(), "AlbyUserProfileFragment");

        AlbyManager profileService = AlbyManager.getInstance(requireContext());

        // Profile and balance are requested independently, so their callbacks may arrive in either
        // order; each writes only its own views.
        profileService.loadUserProfile(this::showProfile);

        profileService.loadBalance(new Consumer<>() {
            @Override
            public void accept(Long sats) {
                // Stored before any conversion starts, so a conversion still pending from an
                // earlier onResume sees a different value and is ignored.
                currentSats = sats;
                if (sats == null) {
                    userBalance.setText(null);
                    conversionNote.setVisibility(View.GONE);
                } else {
                    // The sats figure appears at once, so the balance is visible even if the
                    // conversion is slow or fails.
                    showBalance(sats, (String) null);
                    // Now getting conversion rate
                    String satsConversionCurrency = AppUtils.getCurrencyCode();
                    profileService.convertSats(sats, satsConversionCurrency, new Consumer<>() {
                        @Override
                        public void accept(Result result) {
                            // Compared by value through Objects.equals, which also copes with a
                            // null currentSats. Example: balance 1500 is loaded, then a reload
                            // yields 1600; the late 1500 conversion arrives, 1600 differs from
                            // 1500, and it is skipped.
                            if (Objects.equals(currentSats, sats)) {
                                // Conversion for the same balance still required
                                if (result.isSuccess()) {
                                    showBalance(sats, currencyFormat.format(result.getValue()));
                                } else {
                                    Logger.warn("PodcastGuru", "Can't convert sats to " + satsConversionCurrency, result.getError());
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
