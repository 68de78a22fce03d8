/*
 * Shows the signed-in payment account: name, email, avatar and balance, with the provider's logo.
 * Each onResume asks ValuePaymentManager for the profile and the balance. The balance is stored in
 * converter and shown without a rate, and a rate for the device's default currency is then
 * requested from AlbyRepository. That request's ConversionCallback checks getConverter and calls
 * applyBalance to redraw with the rate. The sign-out button opens a confirmation dialog that
 * clears cookies, signs out and closes the activity.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.Consumer;

import unnamed.AlbyRepository;
import unnamed.Analytics;
import unnamed.AndroidUtils;
import unnamed.DebugLogger;
import com.bumptech.glide.Glide;
import unnamed.SatsBalance;
import unnamed.ValuePaymentManager;

public class V4VUserProfileFragment extends BaseFragment {

    private View rootView;
    private TextView userNameView;
    private TextView emailView;
    private TextView balanceView;
    private TextView conversionNoteView;
    private ImageView avatarView;
    private ImageView providerLogoView;

    /**
     * The latest balance, or null when the last fetch returned none. ConversionCallback compares
     * against it to drop results for an older balance.
     */
    private SatsBalance converter;

    /**
     * Formats converted amounts with the default locale as it was when the fragment was created.
     */
    private final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_v4v_user_profile, container, false);
        userNameView = rootView.findViewById(R.id.user_name);
        emailView = rootView.findViewById(R.id.user_email);
        balanceView = rootView.findViewById(R.id.user_balance);
        conversionNoteView = rootView.findViewById(R.id.conversion_note);
        avatarView = rootView.findViewById(R.id.user_image);
        providerLogoView = rootView.findViewById(R.id.payment_provider_logo);
        // The note is only made visible by updateBalance once a rate is known.
        conversionNoteView.setText("(" + getString(R.string.conversion_rate_provided_by_alby) + ")");
        rootView.findViewById(R.id.sign_out).setOnClickListener(v -> showSignOutDialog());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "V4VUserProfileFragment");

        // Any repository that is not an AlbyRepository gets the strike logo.
        final boolean isAlby = ValuePaymentManager.getInstance(getContext()).getPaymentRepository() instanceof AlbyRepository;
        providerLogoView.setImageResource(isAlby ? R.drawable.alby_icon_head_yellow_500x500 : R.drawable.strike_logo);

        ValuePaymentManager valuePaymentManager = ValuePaymentManager.getInstance(requireContext());

        // Fetch user profile information
        valuePaymentManager.fetchBalance((Consumer<UserProfile>) userProfile -> {
            // A null profile is logged with the provider name, and the views keep their previous
            // text.
            if (userProfile == null) {
                DebugLogger.error("PodcastGuru", "Error retrieving profile, provider: " + (isAlby ? "Alby" : "Strike"));
                return;
            }
            userNameView.setText(userProfile.getUsername());
            emailView.setText(userProfile.getEmail());

            // Glide is only started while the activity exists and is not destroyed.
            if (getActivity() != null && !AndroidUtils.isContextDestroyed(getActivity())) {
                Glide.with(rootView).load(userProfile.getAvatarUrl())
                        .placeholder(R.drawable.no_album_art).into(avatarView);
            }
        });

        // Fetch user balance information
        valuePaymentManager.sendPayment(newCancelable(), (Consumer<SatsBalance>) convert -> {
            // Stored before the null check, so a missing balance also makes any pending
            // ConversionCallback for an older balance fail its match.
            converter = convert;

            if (convert == null) {
                balanceView.setText(null);
                conversionNoteView.setVisibility(View.GONE);
                return;
            }

            // The balance is shown first with a null rate, which also hides the conversion note
            // until a rate arrives.
            updateBalance(convert, null);

            String currency = AndroidUtils.getDefaultCurrencyCode();
            AlbyRepository repo = AlbyRepository.getInstance(requireContext());

            repo.fetchConversionRate(currency, new ConversionCallback(this, convert, currency));
        });
    }

    SatsBalance getConverter() {
        return converter;
    }

    /**
     * Entry point for ConversionCallback, which only calls it after confirming the balance is
     * still current.
     */
    void applyBalance(SatsBalance balance, Double rate) {
        updateBalance(balance, rate);
    }

    private void updateBalance(SatsBalance convert, Double rate) {
        balanceView.setText(convert.format(rate, currencyFormat));
        // The "provided by" note shows only when a rate was used for the amount.
        conversionNoteView.setVisibility(rate != null? View.VISIBLE: View.GONE);
    }

    private void showSignOutDialog() {
        ValuePaymentManager valuePaymentManager = ValuePaymentManager.getInstance(getContext());
        final boolean isAlby = valuePaymentManager.getPaymentRepository() instanceof AlbyRepository;
        providerLogoView.setImageResource(isAlby ? R.drawable.alby_icon_head_yellow_500x500 : R.drawable.strike_logo);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.signout_warn);
        if (isAlby) {
            builder.setTitle(R.string.alby);
            builder.setIcon(R.drawable.alby_icon_head_yellow_500x500);
        } else {
            builder.setTitle(R.string.strike);
            builder.setIcon(R.drawable.strike_logo);
        }

        builder.setPositiveButton(R.string.sign_out, (dialog, which) -> {
            // Clears all WebView cookies; passing null means no completion callback.
            CookieManager.getInstance().removeAllCookies(null);

            // Sign out of the payment repository
            ValuePaymentManager.getInstance(requireContext()).signOut();

            dialog.dismiss();
            // The activity is closed right after signing out, so this screen is not shown again
            // for the signed-out account.
            requireActivity().finish();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
