/*
 * Shows the download manager screen: a radio group choosing automatic or custom mode, a link to
 * the custom settings activity, and a three-line summary of downloads and deletions. onCreateView
 * restores the stored mode and then hands later changes to AutoModeListener, which writes the mode
 * and calls back into updateSummary. updateSummary builds its text from the three describe
 * methods; the podcast part may arrive later through a one-shot LiveData observation. onResume
 * redraws the summary, so it follows edits made in the custom settings activity.
 */
package com.dranerex.podcastguru.fragment.dlmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerCustomSettingsActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import java.util.Map;

import unnamed.MiniPlayerInsetProvider;
import unnamed.DebugLogger;
import unnamed.MiniPlayerInsetListener;
import unnamed.Subscriptions;

/**
 * Download manager screen where the user picks automatic or custom mode and sees a summary of the
 * resulting download and delete rules. A host activity that implements MiniPlayerInsetProvider supplies the bottom
 * inset.
 */
public class DLManagerConfigurationFragment extends BaseFragment implements MiniPlayerInsetListener {

    public RadioGroup mRadioGroup;
    public TextView mSummaryTxt;
    public ScrollView mScrollView;

    @Override
    public void onMiniPlayerInsetChanged(int bottomPadding) {
        // Only bottom padding is set; left, top and right become 0, replacing any padding from the
        // layout.
        mScrollView.setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * Returns 0 when the fragment has no activity or the activity is not a MiniPlayerInsetProvider.
     */
    private int getBottomPadding() {
        int bottomPadding = 0;

        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            MiniPlayerInsetProvider insetProvider = (MiniPlayerInsetProvider) activity;
            bottomPadding = insetProvider.getMiniPlayerInset();
        }
        return bottomPadding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dlmanager_config, container, false);

        mScrollView = rootView.findViewById(R.id.root_view);
        TextView customSettingsTxt = rootView.findViewById(R.id.custom_settings_txt);
        mSummaryTxt = rootView.findViewById(R.id.summary_txt);
        customSettingsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(customSettingsTxt.getContext(), DLManagerCustomSettingsActivity.class);
                startActivity(it);
            }
        });

        mRadioGroup = rootView.findViewById(R.id.dl_radio_group);
        // The button is checked before the listener is attached at the end of this method, so
        // restoring the stored mode does not run AutoModeListener and does not reset the download
        // settings.
        int currentRadioButtonId = getUserSettings().isDownloadManagerAutomatic() ? R.id.rb_automatic : R.id.rb_custom;
        mRadioGroup.check(currentRadioButtonId);
        customSettingsTxt.setVisibility(getUserSettings().isDownloadManagerAutomatic() ? View.GONE : View.VISIBLE);

        // When user switches mode with radio buttons, update the download settings accordingly.
        mRadioGroup.setOnCheckedChangeListener(new AutoModeListener(this, customSettingsTxt));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the custom settings activity closes,
        // so the summary reflects settings changed there.
        updateSummary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onMiniPlayerInsetChanged(getBottomPadding());
    }

    // update "which episodes to download, when to delete" summary text.
    public final void updateSummary() {
        // The text is assembled inside the callback because the podcast part may be delivered
        // later. If the callback never fires (screen not resumed, or no subscription map),
        // mSummaryTxt keeps its previous text.
        describeSubscribedPodcasts(new SummaryConsumer() {
            @Override
            public void accept(String s) {
                String txt;

                txt = getString(R.string.which_episodes_to_download) + ": ";
                txt += s + "\n";

                txt += getString(R.string.pref_adm_when_delete_completed) + ": ";
                txt += describeDeleteCompleted() + "\n";

                txt += getString(R.string.pref_adm_when_delete_unfinished) + ": ";
                txt += describeDeleteUncompleted();

                mSummaryTxt.setText(txt);
            }
        });
    }

    //
    //  If all subscribed podcasts are selected: "All subscribed podcasts"
    //
    //  Otherwise, count how many of the subscribed podcasts are selected and describe that number.
    public final void describeSubscribedPodcasts(SummaryConsumer consumer) {
        // With download-all-new enabled the answer is given synchronously and the per-podcast
        // flags are not consulted.
        if (getUserSettings().isDownloadAllNewEnabled()) {
            String summary = getString(R.string.pref_adm_all_subscribed_podcasts);
            consumer.accept(summary);
        } else {
            // otherwise just print "n selected podcasts".
            Subscriptions.observeOnce(getPodcastRepository().getAllSubscriptionsLiveData(),
                    new androidx.lifecycle.Observer() {
                        @Override
                        public void onChanged(Object result) {
                            // The observer is raw, so the result arrives as Object and is cast
                            // unchecked to a map whose keys are podcast ids.
                            onMapLoaded((Map<String, ?>) result);
                        }

                        public void onMapLoaded(Map<String, ?> podcastMap) {
                            // A result delivered after the fragment left the resumed state is
                            // dropped, and the consumer is never called for it.
                            if (!isResumed()) {
                                return;
                            }

                            if (podcastMap != null) {
                                int n = 0;
                                // Counts only subscriptions whose auto-download flag is set; for
                                // example, a map of 5 podcasts with 2 enabled gives n = 2.
                                for (String podcastId : podcastMap.keySet()) {
                                    if (getUserSettings().isAutoDownloadEnabledForPodcast(podcastId)) {
                                        n++;
                                    }
                                }

                                // n both selects the plural form and fills the format argument, so
                                // counts of 1 and 2 can use different wordings.
                                String txt = getResources().getQuantityString(R.plurals.for_n_selected_podcasts, n, n);
                                consumer.accept(txt);
                            } else {
                                // On a null map only an error is logged; the consumer is not
                                // called, so the summary is not updated.
                                DebugLogger.error("PodcastGuru", "Couldn't get map of subscribed podcasts");
                            }
                        }
                    });
        }
    }

    public final String describeDeleteCompleted() {
        String txt = null;
        // The two parametrised modes also read the stored day count or episode count; a mode with
        // no case here returns null.
        switch (getUserSettings().getDeleteMode()) {
            case DONT_DELETE:
                txt = getString(R.string.pref_adm_do_not_delete);
                break;
            case IMMEDIATELY:
                txt = getString(R.string.pref_adm_delete_immediately);
                break;
            case WITH_DELAY:
                int nDays = getUserSettings().getCompletedKeepDays();
                txt = getResources().getQuantityString(R.plurals.n_days_after_download, nDays, nDays);
                break;
            case KEEPING_COUNT:
                int nbToKeep = getUserSettings().getCompletedKeepEpisodeCount();
                txt = getResources().getQuantityString(R.plurals.keep_last_downloaded_episodes, nbToKeep, nbToKeep);
                break;
        }

        return txt;
    }

    public final String describeDeleteUncompleted() {
        String txt = null;
        // There is no IMMEDIATELY case here; any policy without a case returns null.
        switch (getUserSettings().getDeletePolicy()) {
            case DONT_DELETE:
                txt = getString(R.string.pref_adm_do_not_delete);
                break;
            case WITH_DELAY:
                int nDays = getUserSettings().getUncompletedKeepDays();
                txt = getResources().getQuantityString(R.plurals.n_days_after_download, nDays, nDays);
                break;
            case KEEPING_COUNT:
                int nbToKeep = getUserSettings().getUncompletedKeepEpisodeCount();
                txt = getResources().getQuantityString(R.plurals.keep_last_downloaded_episodes, nbToKeep, nbToKeep);
                break;
        }

        return txt;
    }

    /**
     * Receives the podcast part of the summary, either at once or after the subscriptions load.
     */
    public interface SummaryConsumer {
        void accept(String s);
    }
}
