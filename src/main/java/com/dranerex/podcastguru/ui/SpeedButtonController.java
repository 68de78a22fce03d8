/*
 * Sets up a playback-speed button that shows the current speed as two-decimal text and, when
 * tapped, opens a SpeedControlFragment dialog in the host fragment's child fragment manager. The
 * owner calls setSpeed to keep the label and the accessibility description up to date. The
 * controller only stores that value and hands it to the dialog on the next click. The lookup and
 * the show share the "dialog_speed" tag, so a second tap replaces the open dialog rather than
 * stacking another.
 */
package com.dranerex.podcastguru.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranerex.podcastguru.R;

import java.text.DecimalFormat;
import java.util.Locale;

import unnamed.DebugLogger;

public class SpeedButtonController {
    /**
     * Drops trailing zeros for the spoken description: 1.5 formats as "1.5" and 1.0 as "1".
     */
    public static final DecimalFormat SPEED_FORMAT = new DecimalFormat("0.##");

    public final FragmentManager mFragmentManager;
    public final View mButtonView;

    public final TextView mFineSpeedText;

    /**
     * Stays 1x until setSpeed is called; this is the value the dialog opens with.
     */
    public float mSpeed = 1f;

    /**
     * Shows the fine-grained text child and hides the stepped one, so this button always displays
     * a two-decimal label.
     */
    public SpeedButtonController(Fragment fragment, View button) {
        mButtonView = button;
        mFragmentManager = fragment.getChildFragmentManager();
        button.setVisibility(View.VISIBLE);
        mFineSpeedText = (TextView) button.findViewById(R.id.incr_speed_btn_fine);
        mFineSpeedText.setVisibility(View.VISIBLE);
        View stepSpeedText = button.findViewById(R.id.incr_speed_btn_steps);
        stepSpeedText.setVisibility(View.GONE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpeedButtonClick();
            }
        });
    }

    public final void onSpeedButtonClick() {
        // Flushing first lets findFragmentByTag see a dialog whose show is still pending; the
        // second flush after remove makes the old dialog leave before a new one is added under the
        // same tag.
        mFragmentManager.executePendingTransactions();
        Fragment dlgFragment = mFragmentManager.findFragmentByTag("dialog_speed");
        if (dlgFragment != null) {
            DebugLogger.debug("PodcastGuru", "onSpeedButtonClick: removing previous dialog");
            mFragmentManager.beginTransaction()
                    .remove(dlgFragment)
                    .commit();
            mFragmentManager.executePendingTransactions();
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.addToBackStack(null);
        // Opens with the CURRENT_SPEED target and no podcast id or title, so changes apply to live
        // playback instead of being saved as a default.
        SpeedControlFragment speedFragment = SpeedControlFragment.newInstance(SpeedControlFragment.SpeedTarget.CURRENT_SPEED, mSpeed, null, null);
        speedFragment.show(ft, "dialog_speed");
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        // Locale.US keeps a dot as the decimal separator: 1.5 shows as "1.50x", while the
        // description below reads "1.5".
        mFineSpeedText.setText(String.format(Locale.US, "%.2fx", mSpeed));
        Context context = mButtonView.getContext();
        String speedStr = SPEED_FORMAT.format(mSpeed);
        mButtonView.setContentDescription(context.getString(R.string.playback_speed) + "\n" + speedStr);
    }
}
