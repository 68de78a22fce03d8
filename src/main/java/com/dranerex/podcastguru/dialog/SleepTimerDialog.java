/*
 * Shows a sleep timer picker with the choices off, end of episode, or one of seven fixed
 * durations, and writes the chosen timer to PlaybackPrefs. onCreateView must run first, because it
 * sets every field the other methods use. setupRadioButtons preselects the button whose duration
 * matches the stored timer and starts a countdown. The countdown is driven by
 * scheduleCountdownTick, which reposts itself through mHandler every second until
 * getRemainingMillis reaches 0. Pressing Set calls applySelectedTimer, which maps the checked
 * button back to a PlaybackPrefs call; Cancel writes nothing.
 */
package com.dranerex.podcastguru.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dranerex.podcastguru.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import unnamed.AndroidUtils;
import unnamed.PlaybackPrefs;
import unnamed.Prefs;
import unnamed.StringUtils2;

public class SleepTimerDialog extends DialogFragment {
    /**
     * The three static arrays are parallel, so one index describes one choice: index 4, for
     * example, is rb_1h, tv_1h_rem and 60 minutes.
     */
    public static final int[] radioButtonIds = {R.id.rb_10m, R.id.rb_15m, R.id.rb_30m,
            R.id.rb_45m, R.id.rb_1h, R.id.rb_2h, R.id.rb_3h};

    public static final int[] remainingTextIds = {R.id.tv_10m_rem, R.id.tv_15m_rem, R.id.tv_30m_rem,
                R.id.tv_45m_rem, R.id.tv_1h_rem, R.id.tv_2h_rem, R.id.tv_3h_rem};

    /**
     * Durations in minutes; setupRadioButtons labels values of 60 or more in whole hours, so 120
     * shows as 2 hours.
     */
    public static final int[] timerMinutes = new int[] {10, 15, 30, 45, 60, 120, 180};

    /**
     * Read from the "episode_id" argument; when it is null, the end-of-episode button is hidden.
     */
    public String mEpisodeId;
    public PlaybackPrefs mSleepTimerManager;

    public RadioGroup mTimerRadioGroup;
    public ArrayList<RadioButton> mRadioButtons;
    public View mShakeLayout;

    /**
     * Created with the no-argument constructor, so it posts the countdown ticks to the looper of
     * the thread that constructed the fragment.
     */
    public final Handler mHandler = new Handler();
    /**
     * Countdown label of the preselected duration; it stays null when no button matches the stored
     * minutes, and then updateRemainingText returns false and no tick is scheduled.
     */
    public TextView mRemainingText;

    /**
     * Stores the episode id under the same "episode_id" key that onCreateView reads back.
     */
    public static SleepTimerDialog newInstance(String episodeId) {
        Bundle args = new Bundle();
        args.putString("episode_id", episodeId);
        SleepTimerDialog f = new SleepTimerDialog();
        f.setArguments(args);
        return f;
    }

    /**
     * Returns 0 when there is no stored date, the minutes are not positive, or the time has run
     * out.
     */
    public final long getRemainingMillis(Context context) {
        int minutes = mSleepTimerManager.getSleepTimerMinutes();
        Date endDate = mSleepTimerManager.getSleepTimerEndTime();
        if (endDate == null || minutes <= 0) {
            return 0;
        }

        // The stored date is treated as the moment the timer began: with 30 minutes and a date 10
        // minutes ago, 1,800,000 - 600,000 gives 1,200,000 ms. The 1000L makes the product a long.
        long millis = (minutes * 60 * 1000L) - (System.currentTimeMillis() - endDate.getTime());
        if (millis < 0) {
            return 0;
        }

        return millis;
    }

    /**
     * Each tick refreshes the label and reposts itself after 1000 ms, stopping once the fragment
     * has no context, there is no label, or the remaining time is 0.
     */
    public final void scheduleCountdownTick() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (!updateRemainingText(context)) {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleCountdownTick();
            }
        }, 1000);
    }

    public final void applySelectedTimer() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // An id of rb_off, or of any button not in radioButtonIds, falls through to
        // clearSleepTimer below.
        int selectedId = mTimerRadioGroup.getCheckedRadioButtonId();
        if (selectedId == R.id.rb_ep) {
            // Remembering this choice makes onCreateView preselect end of episode the next time
            // the dialog opens.
            mSleepTimerManager.setSleepAtEndOfEpisode(mEpisodeId);
            Prefs.putBoolean(getContext(), "sleep_timer_last_select_eoe", true);
            return;
        }

        int minutes = -1;
        // The loop has no break, but the ids are distinct, so at most one index matches.
        for (int i=0; i<radioButtonIds.length; i++) {
            if (radioButtonIds[i] == selectedId) {
                minutes = timerMinutes[i];
            }
        }

        if (minutes == -1) {
            // The "off" selection
            mSleepTimerManager.clearSleepTimer();
            return;
        }

        // A timed choice resets the end-of-episode flag; the off path above leaves that flag as it
        // was.
        Prefs.putBoolean(getContext(), "sleep_timer_last_select_eoe", false);
        mSleepTimerManager.startSleepTimer(minutes);
    }

    public final void setupRadioButtons(View view) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        int duration = mSleepTimerManager.getSleepTimerMinutes();
        Date endTime = mSleepTimerManager.getSleepTimerEndTime();
        // This uses the same start-plus-duration rule as getRemainingMillis, so the countdown is
        // only started while time remains.
        boolean hasTimer = endTime != null &&
                new Date(endTime.getTime() + (duration * 60 * 1000L))
                .after(new Date());
        // The list index also indexes timerMinutes, which only holds because onCreateView fills
        // mRadioButtons in radioButtonIds order.
        for (int i=0; i<mRadioButtons.size(); i++) {
            RadioButton b = mRadioButtons.get(i);
            int minutes = timerMinutes[i];
            String text;
            if (minutes < 60) {
                text = context.getResources()
                        .getQuantityString(R.plurals.n_minutes, minutes, minutes);
            } else {
                int hours = minutes / 60;
                text = context.getResources().getQuantityString(R.plurals.n_hours, hours, hours);
            }
            b.setText(text);

            // A matching duration is checked even if its timer has expired. Because this runs
            // after onCreateView, it overrides an end-of-episode preselection.
            if (minutes == duration) {
                mTimerRadioGroup.check(radioButtonIds[i]);
                mRemainingText = view.findViewById(remainingTextIds[i]);
                mRemainingText.setVisibility(View.VISIBLE);
                if (hasTimer) {
                    scheduleCountdownTick();
                }
            }
        }
    }

    /**
     * The shake option is hidden when AndroidUtils.hasAccelerometer is false. It is also hidden for
     * off and end of episode, and shown for any timed choice.
     */
    public final void updateShakeVisibility() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (!AndroidUtils.hasAccelerometer(context)) {
            mShakeLayout.setVisibility(View.GONE);
            return;
        }

        int id = mTimerRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.rb_off || id == R.id.rb_ep) {
            mShakeLayout.setVisibility(View.GONE);
        } else {
            mShakeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether ticking should continue. The label receives whole seconds, so 1,500 ms shows
     * as 1 second.
     */
    public final boolean updateRemainingText(Context context) {
        if (mRemainingText == null) {
            return false;
        }

        long remainingMillis = getRemainingMillis(context);
        mRemainingText.setText(StringUtils2.formatDuration(new StringBuilder(), remainingMillis / 1000));
        return remainingMillis > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args != null) {
            mEpisodeId = args.getString("episode_id");
        }

        // Must be assigned before setupRadioButtons or any listener reads mSleepTimerManager.
        mSleepTimerManager = PlaybackPrefs.getInstance(inflater.getContext());

        View view = inflater.inflate(R.layout.dialog_sleep_timer, container, false);

        mShakeLayout = view.findViewById(R.id.extend_by_shake_layout);
        CheckBox extendByShake = view.findViewById(R.id.extend_by_shake_checkbox);

        mTimerRadioGroup = view.findViewById(R.id.timer_radio_group);
        RadioButton offButton = view.findViewById(R.id.rb_off);
        RadioButton episodeButton = view.findViewById(R.id.rb_ep);

        // Default
        mTimerRadioGroup.check(R.id.rb_off);

        if (mEpisodeId == null) {
            episodeButton.setVisibility(View.GONE);
        } else {
            // Handle the "end of episode" option
            String sleepEpisodeId = mSleepTimerManager.getSleepEpisodeId();
            boolean endOfEpisodeForced = Prefs.getBoolean(getContext(), "sleep_timer_last_select_eoe", false);
            // End of episode is preselected when the stored episode is this one, or when the last
            // saved choice was end of episode, even for another episode.
            if (Objects.equals(sleepEpisodeId, mEpisodeId) || endOfEpisodeForced) {
                mTimerRadioGroup.check(R.id.rb_ep);
            }

            if (!Objects.equals(sleepEpisodeId, mEpisodeId)) {
                // The stored episode is not this one, so clear it
                mSleepTimerManager.setSleepEpisodeId(null);
            }
        }

        // Built in radioButtonIds order, and it must exist before setupRadioButtons indexes it.
        mRadioButtons = new ArrayList<>(radioButtonIds.length);
        for (int rbId : radioButtonIds) {
            mRadioButtons.add((RadioButton)view.findViewById(rbId));
        }

        setupRadioButtons(view);

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Only Set applies the selection; Cancel just dismisses.
        view.findViewById(R.id.set_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySelectedTimer();
                dismiss();
            }
        });

        // The checkbox is initialised before its listener is attached, so this call writes
        // nothing. Later toggles save at once, whether the user then presses Set or Cancel.
        extendByShake.setChecked(mSleepTimerManager.isShakeExtensionEnabled());

        extendByShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSleepTimerManager.setShakeExtensionEnabled(isChecked);
            }
        });

        // The listener is attached after every preselection, so those checks don't trigger it; the
        // call below brings the shake row in line with the starting choice.
        mTimerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                updateShakeVisibility();
            }
        });

        updateShakeVisibility();

        return view;
    }
}
