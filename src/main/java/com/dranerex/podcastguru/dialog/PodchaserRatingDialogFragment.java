/*
 * Shows a rating dialog for one entity and returns the chosen star count through a fragment result
 * on the parent fragment manager. newInstance packs the entity id, starting rating and title
 * resource into arguments, which onCreateDialog unpacks. On each resume, onResume widens the
 * window and binds the RatingBar from the inflated layout. The Rate button reads that bar, so it
 * relies on onResume having already run.
 */
package com.dranerex.podcastguru.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

public class PodchaserRatingDialogFragment extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog and null before that.
     */
    public Long entityId;
    /**
     * Null until the first onResume finds the bar in the dialog layout.
     */
    public RatingBar ratingBar;
    public int rating;

    public static PodchaserRatingDialogFragment newInstance(long entityId, int dialogTitle, int rating) {
        PodchaserRatingDialogFragment f = new PodchaserRatingDialogFragment();
        Bundle args = new Bundle();
        args.putLong("podchaser_entity_id", entityId);
        args.putInt("key_rating_int", rating);
        args.putInt("key_rating_title", dialogTitle);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        entityId = args.getLong("podchaser_entity_id");
        // The default of 3 applies only when the key is absent, and newInstance always sets it.
        rating = args.getInt("key_rating_int", 3);
        int dialogTitleId = args.getInt("key_rating_title");

        return new AlertDialog.Builder(requireActivity())
            .setView(R.layout.dialog_rating)
            .setTitle(dialogTitleId)
            .setPositiveButton(R.string.rate, (dialog, which) -> {
                Bundle bundle = new Bundle();
                // getRating returns a float, and the cast drops the fraction, so 3.5 stars is sent
                // as 3.
                bundle.putInt("key_rating_int", (int) this.ratingBar.getRating());
                bundle.putLong("podchaser_entity_id", this.entityId);
                // Listeners registered under this key on the parent fragment manager receive both
                // the rating and the entity id.
                getParentFragmentManager().setFragmentResult("result_rating_set", bundle);
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> PodchaserRatingDialogFragment.this.dismiss())
            .create();
    }

    /**
     * Sets the dialog width to 80% of the screen width.
     */
    public final void updateDialogWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // For example, a screen 1080 pixels wide gives the dialog a width of 864 pixels.
        int width = metrics.widthPixels;

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

        if (getDialog() != null) {
            // Copying the current attributes first keeps the window's other settings, so only the
            // width changes.
            wlp.copyFrom(getDialog().getWindow().getAttributes());
            wlp.width = (int) (width * 0.8f);

            getDialog().getWindow().setAttributes(wlp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the width follows the current screen metrics, for instance
        // after a rotation.
        updateDialogWidth();

        RatingBar bar = getDialog().findViewById(R.id.dialog_ratingbar);
        // The bar is set to the rating from the arguments only when its view is first found, so
        // a later resume keeps the user's choice.
        if (bar != this.ratingBar) {
            this.ratingBar = bar;
            this.ratingBar.setRating(rating);
        }
    }
}
