/*
 * Asks whether the user enjoys the app and posts a boolean under "key_like_app_result" as fragment
 * result "result_like_app" on the parent FragmentManager: true for yes, false for no. Closing it
 * without a button posts nothing and instead resets the rating prompt delay.
 */
package com.dranerex.podcastguru.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import unnamed.AppComponents;
import unnamed.AppConfig;

public class LikeAppDialogFragment extends DialogFragment {

    @NonNull
    public static LikeAppDialogFragment newInstance() {
        return new LikeAppDialogFragment();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.enjoy_podcast_guru)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putBoolean("key_like_app_result", true);
                    getParentFragmentManager().setFragmentResult("result_like_app", result);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putBoolean("key_like_app_result", false);
                    getParentFragmentManager().setFragmentResult("result_like_app", result);
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel runs for back presses or outside touches, not for button clicks, so only
        // backing out resets the days until the next prompt to the retry value.
        AppComponents.getInstance().getAppSettings(getContext()).setDaysUntilRatingPrompt(AppConfig.getRatingRetryDays());
    }
}
