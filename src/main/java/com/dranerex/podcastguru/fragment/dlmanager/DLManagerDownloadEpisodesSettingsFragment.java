/*
 * Builds the screen that chooses whether new episodes download automatically for every podcast or
 * only for selected ones. The radio choice is saved at once as the download-all flag, and the link
 * to the podcast chooser activity is shown only for the selected option. On every resume the
 * fragment counts the subscribed podcasts whose auto download is enabled and shows that number, so
 * the text is current after the user comes back from the chooser.
 */
package com.dranerex.podcastguru.fragment.dlmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerChoosePodcastsActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import java.util.Map;
import java.util.Set;

import unnamed.DebugLogger;
import unnamed.Subscriptions;

public class DLManagerDownloadEpisodesSettingsFragment extends BaseFragment {

    /**
     * Set in onCreateView and updated by the subscription observer through getPodcastNumberText.
     */
    public TextView podcastNumberText;

    public static TextView getPodcastNumberText(DLManagerDownloadEpisodesSettingsFragment fragment) {
        return fragment.podcastNumberText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_download_episodes_settings, container, false);
        podcastNumberText = view.findViewById(R.id.podcast_number_txt);
        final TextView choosePodcastsText = view.findViewById(R.id.choose_podcasts_txt);
        choosePodcastsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(choosePodcastsText.getContext(),
                        DLManagerChoosePodcastsActivity.class);
                startActivity(intent);
            }
        });
        final RadioGroup radioGroup = view.findViewById(R.id.dl_episodes_radio_group);
        // The listener is set before the initial check below, so the check fires it once; that
        // sets the link's visibility and writes the stored flag back unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                choosePodcastsText.setVisibility(checkedId == R.id.rb_selected
                        ? View.VISIBLE : View.GONE);
                // Any checked id other than rb_all stores false, so rb_selected turns the
                // download-all flag off.
                getUserSettings().setDownloadAllNew(checkedId == R.id.rb_all);
            }
        });

        // A true value checks rb_all and a false value checks rb_selected.
        boolean wasOnlyForSelected = getUserSettings().isDownloadAllNewEnabled();
        radioGroup.check(wasOnlyForSelected
                ? R.id.rb_all : R.id.rb_selected);

        return view;
    }

    /**
     * Listens for the subscribed podcasts and shows how many of them pass isAutoDownloadEnabledForPodcast.
     */
    private void loadSubscribedPodcastCount() {
        // The count arrives later in the observer, not when this call returns, which is why the
        // handler checks isResumed before touching views.
        Subscriptions.observeOnce(
                getPodcastRepository().getAllSubscriptionsLiveData(),
                new androidx.lifecycle.Observer() {
                    @Override
                    public void onChanged(Object o) {
                        handleSubscribedPodcasts((Map) o);
                    }

                    /**
                     * Counts the subscribed podcasts that are selected and shows the number.
                     */
                    public void handleSubscribedPodcasts(Map podcastMap) {
                        // This can get called after the fragment is no longer resumed
                        if (!isResumed()) {
                            return;
                        }
                        // A null map only logs an error, so the text keeps whatever it showed
                        // before.
                        if (podcastMap != null) {
                            int count = 0;
                            // Only map keys are checked; for example, 5 subscriptions with auto
                            // download enabled for 2 of them give count 2, which selects the
                            // plural form of n_podcasts_selected.
                            for (String key : (Set<String>) podcastMap.keySet()) {
                                if (getUserSettings().isAutoDownloadEnabledForPodcast(key)) {
                                    count++;
                                }
                            }
                            final String selectedText =
                                    getResources()
                                            .getQuantityString(R.plurals.n_podcasts_selected,
                                                    count, count);
                            getPodcastNumberText(DLManagerDownloadEpisodesSettingsFragment.this)
                                    .setText(selectedText);
                        } else {
                            // Major error - we couldn't get our subscribed podcasts for some reason.
                            DebugLogger.error("PodcastGuru", "Couldn't get map of subscribed podcasts");
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on resume, not in onCreateView, refreshes the number after returning from
        // DLManagerChoosePodcastsActivity.
        loadSubscribedPodcastCount();
    }
}
