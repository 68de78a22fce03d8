/*
 * Builds the V4V settings screen from the prefs_v4v resource and fills the sender-name and
 * default-boost summaries from the values getDownloader() currently holds. Change listeners keep
 * those summaries in step with edits, and the boost listener rejects out-of-range or non-numeric
 * input before it is stored. The recent-payments entry opens V4VPaymentLogActivity. The list is
 * also padded for the mini-player inset, and each resume logs a screen view.
 */
package com.dranerex.podcastguru.fragment.v4v;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.v4v.V4VPaymentLogActivity;
import com.dranerex.podcastguru.fragment.base.BasePreferenceFragmentCompat;

import unnamed.Analytics;
import unnamed.MiniPlayerInsetListener;

public class V4VConfigurationFragment extends BasePreferenceFragmentCompat implements MiniPlayerInsetListener {

    /**
     * Kept as fields so the anonymous change listeners below can update their summaries.
     */
    public EditTextPreference senderNamePreference;
    public EditTextPreference boostAmountPreference;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.prefs_v4v);

        senderNamePreference = findPreference(getString(R.string.pref_v4v_sender_name_key));
        String senderName = getDownloader().getV4VSenderName();
        // An empty or null sender name is shown as the "anonymous" string rather than a blank
        // summary.
        senderNamePreference.setSummary(TextUtils.isEmpty(senderName) ? getString(R.string.anonymous) : senderName);
        senderNamePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newSenderName = (String) newValue;
                senderNamePreference.setSummary(TextUtils.isEmpty(newSenderName) ? getString(R.string.anonymous) : newSenderName);
                // Returning true lets the preference store the new name, empty values included.
                return true;
            }
        });
        boostAmountPreference = (EditTextPreference) findPreference(getString(R.string.pref_v4v_default_boost_amount_key));
        boostAmountPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(final EditText editText) {
                // Only sets the keyboard to digits, so the change listener still parses and
                // range-checks every value.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        int boostAmount = getDownloader().getDefaultBoostAmount();
        boostAmountPreference.setSummary(String.format(getString(R.string.sats_amount), boostAmount));
        boostAmountPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    int defaultBoostAmount = Integer.parseInt((String) newValue);
                    // The accepted range is 5 to 1,000,000 inclusive: "4" and "1000001" are
                    // rejected and "5" is accepted. Returning false keeps both the stored value
                    // and the summary unchanged.
                    if (defaultBoostAmount < 5 || defaultBoostAmount > 1_000_000) {
                        Toast.makeText(getContext(), getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        boostAmountPreference.setSummary(String.format(getString(R.string.sats_amount), defaultBoostAmount));
                        return true;
                    }
                } catch (NumberFormatException nfe) {
                    // Reached for an empty string or a number too large for an int, with the same
                    // toast and rejection as an out-of-range value.
                    Toast.makeText(getContext(), getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        });

        Preference recentPayments = findPreference("pref_v4v_recent_payments");
        recentPayments.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(preference.getContext(), V4VPaymentLogActivity.class));
                // Returning false reports the click as unhandled, but the activity has already
                // been started.
                return false;
            }
        );
    }

    @Override
    public void onMiniPlayerInsetChanged(int position) {
        RecyclerView v = getListView();
        if (v != null) {
            // Bottom padding equal to the inset, together with clipToPadding false, lets the last
            // rows scroll clear of the mini player while the list still draws beneath it.
            v.setPadding(0, 0, 0, position);
            v.setClipToPadding(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "V4VConfig");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null removes the dividers between preference rows.
        setDivider(null);
    }

}
