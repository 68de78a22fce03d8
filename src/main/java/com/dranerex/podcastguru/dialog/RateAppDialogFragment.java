/*
 * Asks the user to rate the app and posts a boolean under "key_rate_app_result" as fragment result
 * "result_rate_app" on the parent FragmentManager: true for rate now, false for maybe later;
 * cancelling posts nothing.
 */
package com.dranerex.podcastguru.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

public class RateAppDialogFragment extends DialogFragment {

    @NonNull
    public static RateAppDialogFragment newInstance() {
        return new RateAppDialogFragment();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage("Excellent! We'd love it if you could rate us on Google Play.")
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putBoolean("key_rate_app_result", true);
                    // A listener registered on the parent FragmentManager for "result_rate_app"
                    // receives this bundle.
                    getParentFragmentManager().setFragmentResult("result_rate_app", result);
                })
                .setNegativeButton(R.string.maybe_later, (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putBoolean("key_rate_app_result", false);
                    getParentFragmentManager().setFragmentResult("result_rate_app", result);
                })
                .create();
    }
}
