/*
 * Builds the screen that sets how uncompleted downloaded episodes are deleted: never, after a
 * number of days, or by keeping a number of episodes. The radio group writes the chosen policy to
 * user settings as soon as it changes, and it shows or hides each summary text and seekbar
 * container to match. Each seekbar writes its value to settings on every change, but its summary
 * text is only refreshed when a drag ends. Leaving the screen reschedules episode removal so the
 * saved values take effect. The bottom padding follows the mini player inset, both when the view
 * is created and when the inset later changes.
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

/**
 * The screen to set automatic deletion options for uncompleted episodes.
 */

public class DLManagerDeleteUncompletedSettingsFragment extends BaseFragment implements MiniPlayerInsetListener {

    /**
     * Both summary texts are set in onCreateView and are then reached from the anonymous listeners
     * through the static accessors below.
     */
    public TextView ageSummaryText;
    public TextView countSummaryText;
    /**
     * Receives the mini player inset as bottom padding; it must be found before onViewCreated
     * applies the first inset.
     */
    public ScrollView rootView;

    /**
     * Returns 0 when the host activity is not a MiniPlayerInsetProvider, which gives no extra bottom padding.
     */
    public int getBottomInset() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        }
        return 0;
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomInset) {
        // setPadding replaces all four sides, so any left, top or right padding from the layout is
        // reset to 0.
        rootView.setPadding(0, 0, 0, bottomInset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_dlmanager_delete_uncompleted, container, false);
        // onViewCreated runs after this method and calls onMiniPlayerInsetChanged, which
        // dereferences rootView, so the lookup has to happen here.
        rootView = view.findViewById(R.id.root_view);

        ageSummaryText = view.findViewById(R.id.automatically_by_age_summary_txt);
        countSummaryText = view.findViewById(R.id.automatically_by_count_summary_txt);
        final View ageContainer = view.findViewById(R.id.automatically_by_age_seekbar_container);
        final View countContainer = view.findViewById(R.id.automatically_by_count_seekbar_container);
        RadioGroup radioGroup = view.findViewById(R.id.dl_radio_group);
        // The listener is set before the initial check below, so radioGroup.check fires it once at
        // startup; that writes the stored policy back unchanged and sets the first visibility of
        // both summaries and both containers.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // There is no default branch: an unknown id saves nothing and leaves every
                // visibility as it was.
                switch (checkedId) {
                    // Never deleting needs no seekbar, so both containers are hidden and both
                    // summary texts are shown.
                    case R.id.rb_not_delete:
                        getUserSettings().setDeletePolicy(PodcastSettings.DeletePolicy.DONT_DELETE);
                        getAgeSummaryText(DLManagerDeleteUncompletedSettingsFragment.this).setVisibility(View.VISIBLE);
                        getCountSummaryText(DLManagerDeleteUncompletedSettingsFragment.this).setVisibility(View.VISIBLE);
                        ageContainer.setVisibility(View.GONE);
                        countContainer.setVisibility(View.GONE);
                        break;
                    // Deleting by age shows the age seekbar in place of the age summary; the count
                    // summary stays visible and the count seekbar stays hidden.
                    case R.id.rb_automatically_after:
                        getUserSettings().setDeletePolicy(PodcastSettings.DeletePolicy.WITH_DELAY);
                        getAgeSummaryText(DLManagerDeleteUncompletedSettingsFragment.this).setVisibility(View.GONE);
                        getCountSummaryText(DLManagerDeleteUncompletedSettingsFragment.this).setVisibility(View.VISIBLE);
                        ageContainer.setVisibility(View.VISIBLE);
                        countContainer.setVisibility(View.GONE);
                        break;
                    // Keeping a count shows the count seekbar in place of the count summary, while
                    // the age summary stays visible.
                    case R.id.rb_automatically_by_count:
                        getUserSettings().setDeletePolicy(PodcastSettings.DeletePolicy.KEEPING_COUNT);
                        getAgeSummaryText(DLManagerDeleteUncompletedSettingsFragment.this).setVisibility(View.VISIBLE);
                        getCountSummaryText(DLManagerDeleteUncompletedSettingsFragment.this).setVisibility(View.GONE);
                        ageContainer.setVisibility(View.GONE);
                        countContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Only these three policies check a button; any other value checks none, so the listener
        // never fires and the layout's own visibilities remain.
        switch (getUserSettings().getDeletePolicy()) {
            case DONT_DELETE:
                radioGroup.check(R.id.rb_not_delete);
                break;
            case WITH_DELAY:
                radioGroup.check(R.id.rb_automatically_after);
                break;
            case KEEPING_COUNT:
                radioGroup.check(R.id.rb_automatically_by_count);
                break;
        }

        // The seekbar starts at the value from getUncompletedKeepDays, the same value updateAgeSummary
        // shows.
        final SeekBarThumbHelper ageSeekBarHelper = new SeekBarThumbHelper(
                ageContainer, getUserSettings().getUncompletedKeepDays());
        ageSeekBarHelper.setSeekBarListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The stored value comes from the helper's getCurrentValue rather than the raw
                // progress, so the helper decides how bar positions map to days; it is saved on
                // every change, whether or not the user made it.
                getUserSettings().setUncompletedKeepDays(ageSeekBarHelper.getCurrentValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The text is refreshed only when the drag ends, so during a drag it still shows
                // the earlier number of days.
                refreshAgeSummary(DLManagerDeleteUncompletedSettingsFragment.this);
            }
        });

        // The seekbar starts at the value from getUncompletedKeepEpisodeCount, the same value updateCountSummary
        // shows.
        final SeekBarThumbHelper countSeekBarHelper = new SeekBarThumbHelper(
                countContainer, getUserSettings().getUncompletedKeepEpisodeCount());
        countSeekBarHelper.setSeekBarListener(new SeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Like the age bar, the count is stored on every progress change and read through
                // the helper, not from progress.
                getUserSettings().setUncompletedKeepEpisodeCount(countSeekBarHelper.getCurrentValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Refreshing at the end of the drag reads the count that was just saved back from
                // settings.
                refreshCountSummary(DLManagerDeleteUncompletedSettingsFragment.this);
            }
        });

        // The seekbar listeners only refresh the summaries after a drag, so the first text has to
        // be set here from the stored settings.
        updateAgeSummary();
        updateCountSummary();
        return view;
    }

    /**
     * Static accessors let the anonymous listeners read the fields of a given fragment instance.
     */
    public static TextView getAgeSummaryText(DLManagerDeleteUncompletedSettingsFragment
                                                      dlManagerDeleteUncompletedSettingsFragment) {
        return dlManagerDeleteUncompletedSettingsFragment.ageSummaryText;
    }

    public static TextView getCountSummaryText(DLManagerDeleteUncompletedSettingsFragment
                                                        dlManagerDeleteUncompletedSettingsFragment) {
        return dlManagerDeleteUncompletedSettingsFragment.countSummaryText;
    }

    public static void refreshAgeSummary(DLManagerDeleteUncompletedSettingsFragment fragment) {
        fragment.updateAgeSummary();
    }

    public static void refreshCountSummary(DLManagerDeleteUncompletedSettingsFragment fragment) {
        fragment.updateCountSummary();
    }

    private void updateAgeSummary() {
        int days = getUserSettings().getUncompletedKeepDays();
        // The first days argument picks the plural form and the second fills the number into it;
        // in English, 1 picks the singular form and 7 the plural form.
        String summary = getResources()
                .getQuantityString(R.plurals.n_days_after_download, days, days);
        ageSummaryText.setText(summary);
    }

    private void updateCountSummary() {
        int count = getUserSettings().getUncompletedKeepEpisodeCount();
        String summary = getResources()
                .getQuantityString(R.plurals.keep_last_downloaded_episodes, count, count);
        countSummaryText.setText(summary);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both removal jobs are scheduled every time the screen pauses, so a policy or value
        // changed here is used without waiting for some later trigger.
        PodcastHelper.scheduleImmediateEpisodeRemoval(requireContext());
        PodcastHelper.scheduleEpisodeAutoRemoval(requireContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The current inset is applied once here. Later changes arrive through onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getBottomInset());
    }
}
