/*
 * Settings screen for when completed downloads are deleted. A radio group picks one of four
 * options: not deleting, deleting immediately, deleting after a number of days, or keeping a
 * number of episodes. Two sliders set the day count and the episode count. Every radio change and
 * slider move is written to the user settings at once, and the radio listener also shows one
 * slider container and hides the other. When the screen pauses, episode removal work is scheduled
 * through PodcastHelper, and the host's mini-player inset pads the scroll view.
 */
package com.dranerex.podcastguru.fragment.dlmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import unnamed.MiniPlayerInsetProvider;
import unnamed.PodcastHelper;
import unnamed.PodcastSettings;
import unnamed.MiniPlayerInsetListener;
import unnamed.SeekBarChangeAdapter;
import unnamed.SeekBarThumbHelper;

public class DLManagerDeleteCompletedSettingsFragment extends BaseFragment implements MiniPlayerInsetListener {

    public ScrollView mScrollView;
    public TextView mAgeSummaryTxt;
    public TextView mCountSummaryTxt;

    @Override
    public void onMiniPlayerInsetChanged(int bottomPadding) {
        mScrollView.setPadding(0, 0, 0, bottomPadding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dlmanager_delete_completed, container, false);

        // Scroll view that gets padding at the bottom from the hosting activity.
        mScrollView = rootView.findViewById(R.id.root_view);

        // These will print the summary sentences for each options / delay / number of files.
        mAgeSummaryTxt = rootView.findViewById(R.id.automatically_by_age_summary_txt);
        mCountSummaryTxt = rootView.findViewById(R.id.automatically_by_count_summary_txt);

        // These containers hold the "slider" used to select the delay or number of files to
        // keep. They are shown or hidden when users select/unselect the "automatically..."
        // options.
        View ageSeekBarContainer = rootView.findViewById(R.id.automatically_by_age_seekbar_container);
        View countSeekbarContainer = rootView.findViewById(R.id.automatically_by_count_seekbar_container);

        // The radio ids must match the cases in the listener and in the restoring switch below; an
        // unmatched id falls through to the no-slider branch.
        RadioGroup radio = rootView.findViewById(R.id.dl_radio_group);

        // When user changes radio selection, update the delete completed policy and whether the
        // option "slider" should be shown or not.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case stores the chosen mode immediately; there is no separate save step.
                switch (checkedId) {
                    case R.id.rb_not_delete:
                        getUserSettings().setCompletedDeletionMode(PodcastSettings.DownloadDeletePolicy.DONT_DELETE);
                        break;
                    case R.id.rb_immediately:
                        getUserSettings().setCompletedDeletionMode(PodcastSettings.DownloadDeletePolicy.IMMEDIATELY);
                        break;
                    case R.id.rb_automatically_after:
                        getUserSettings().setCompletedDeletionMode(PodcastSettings.DownloadDeletePolicy.WITH_DELAY);
                        mAgeSummaryTxt.setVisibility(View.GONE);
                        mCountSummaryTxt.setVisibility(View.VISIBLE);
                        ageSeekBarContainer.setVisibility(View.VISIBLE);
                        countSeekbarContainer.setVisibility(View.GONE);
                        break;
                    case R.id.rb_automatically_by_count:
                        getUserSettings().setCompletedDeletionMode(PodcastSettings.DownloadDeletePolicy.KEEPING_COUNT);
                        mAgeSummaryTxt.setVisibility(View.VISIBLE);
                        mCountSummaryTxt.setVisibility(View.GONE);
                        ageSeekBarContainer.setVisibility(View.GONE);
                        countSeekbarContainer.setVisibility(View.VISIBLE);
                        break;
                }
                // For the two modes without a slider, or an id not listed above, both sliders are
                // hidden and both summary texts shown.
                if (checkedId != R.id.rb_automatically_after && checkedId != R.id.rb_automatically_by_count) {
                    mAgeSummaryTxt.setVisibility(View.VISIBLE);
                    mCountSummaryTxt.setVisibility(View.VISIBLE);
                    ageSeekBarContainer.setVisibility(View.GONE);
                    countSeekbarContainer.setVisibility(View.GONE);
                }
            }
        });

        // Restore previous state of policy and appropriate option visibility.
        switch (getUserSettings().getDeleteMode()) {
            // The listener is attached before these check() calls, so a change of selection here
            // also applies the matching visibility and writes the same mode back to settings.
            case DONT_DELETE:
                radio.check(R.id.rb_not_delete);
                break;
            case IMMEDIATELY:
                radio.check(R.id.rb_immediately);
                break;
            case WITH_DELAY:
                radio.check(R.id.rb_automatically_after);
                break;
            case KEEPING_COUNT:
                radio.check(R.id.rb_automatically_by_count);
                break;
        }

        // Helper object that can restore and modify the "option slider".
        SeekBarThumbHelper seekBarThumbHelper = new SeekBarThumbHelper(ageSeekBarContainer, getUserSettings().getCompletedKeepDays());
        // getCurrentValue() is stored on every progress change, while the summary text is redrawn
        // only when the touch ends.
        seekBarThumbHelper.setSeekBarListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress argument is not used; the stored value comes from the helper.
                getUserSettings().setCompletedKeepDays(seekBarThumbHelper.getCurrentValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs once per drag, after onProgressChanged has already stored the last value.
                updateAgeSummary();
            }
        });
        // Same for second option.
        SeekBarThumbHelper countThumbHelper = new SeekBarThumbHelper(countSeekbarContainer, getUserSettings().getCompletedKeepEpisodeCount());
        countThumbHelper.setSeekBarListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                getUserSettings().setCompletedKeepEpisodeCount(countThumbHelper.getCurrentValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateCountSummary();
            }
        });

        // Restore full summary sentence for both options.
        updateAgeSummary();
        updateCountSummary();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mScrollView is set in onCreateView, which runs before this, so the inset can be applied
        // here.
        onMiniPlayerInsetChanged(getBottomPadding());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both removal jobs are scheduled every time the screen pauses, whichever mode was chosen;
        // requireContext() works here because the fragment is still attached during onPause.
        PodcastHelper.scheduleImmediateEpisodeRemoval(requireContext());
        PodcastHelper.scheduleEpisodeAutoRemoval(requireContext());
    }

    /**
     * Reads the stored day count rather than the slider, so it also shows the restored value on
     * creation. For example, 7 days gives the plural string for 7 with 7 filled in.
     */
    public final void updateAgeSummary() {
        int nDays = getUserSettings().getCompletedKeepDays();
        String txt = getResources().getQuantityString(R.plurals.n_days_after_download, nDays, nDays);
        mAgeSummaryTxt.setText(txt);
    }

    /**
     * Same as updateAgeSummary, for the number of episodes to keep.
     */
    public final void updateCountSummary() {
        int nbToKeep = getUserSettings().getCompletedKeepEpisodeCount();
        String txt = getResources().getQuantityString(R.plurals.keep_last_downloaded_episodes, nbToKeep, nbToKeep);
        mCountSummaryTxt.setText(txt);
    }

    /**
     * Returns 0 unless the host activity implements MiniPlayerInsetProvider.
     */
    public int getBottomPadding() {
        int bottomPadding = 0;

        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            MiniPlayerInsetProvider insetProvider = (MiniPlayerInsetProvider) activity;
            bottomPadding = insetProvider.getMiniPlayerInset();
        }
        return bottomPadding;
    }
}
