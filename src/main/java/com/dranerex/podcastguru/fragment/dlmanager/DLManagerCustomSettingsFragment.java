/*
 * Preference screen for custom download manager settings: three preferences loaded from XML, each
 * opening its own settings activity when clicked. onCreatePreferences finds and wires the
 * preferences before onResume writes their summaries. The two delete summaries are written
 * synchronously; the episode summary is written either directly or after a one-shot observation of
 * the subscriptions. Settings are read through getDownloader() and the subscription list through
 * getSearchManager().
 */
package com.dranerex.podcastguru.fragment.dlmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerDeleteCompletedSettingsActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerDeleteUncompletedSettingsActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerDownloadEpisodesSettingsActivity;
import com.dranerex.podcastguru.fragment.base.BasePreferenceFragmentCompat;

import java.util.Map;

import unnamed.DebugLogger;
import unnamed.MiniPlayerInsetListener;
import unnamed.Subscriptions;

public class DLManagerCustomSettingsFragment extends BasePreferenceFragmentCompat implements MiniPlayerInsetListener {

    public Preference mEpisodesPreference;
    public Preference mDeleteCompletedPreference;
    public Preference mDeleteUncompletedPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The init calls below look preferences up by key, so the XML must be added first; a key
        // missing from it leaves the field null, and setOnPreferenceClickListener then throws.
        addPreferencesFromResource(R.xml.prefs_dlmanager);

        initEpisodesPref();
        initDeleteCompletedPref();
        initDeleteUncompletedPref();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null removes the dividers between preference rows.
        setDivider(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are refreshed on every resume, so they show values changed in the settings
        // activities opened from this screen.
        mDeleteCompletedPreference.setSummary(describeDeleteCompleted());
        mDeleteUncompletedPreference.setSummary(describeDeleteUncompleted());
        updateSubscribedCount();
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomPadding) {
        // getListView() can be null, for example before the view exists, so the padding is applied
        // only when the list is present.
        RecyclerView v = getListView();
        if (v != null) {
            v.setPadding(0, 0, 0, bottomPadding);
            // With clipping off, rows scroll through the padded area instead of being cut off at
            // its edge.
            v.setClipToPadding(false);
        }
    }

    public final void initEpisodesPref() {
        mEpisodesPreference = findPreference(getString(R.string.pref_episodes_to_download_key));
        mEpisodesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent it = new Intent(mEpisodesPreference.getContext(), DLManagerDownloadEpisodesSettingsActivity.class);
                startActivity(it);
                // Returning false lets the preference's default click handling run as well.
                return false;
            }
        });
    }

    public final void updateSubscribedCount() {
        // With download-all-new enabled the summary is set at once and the per-podcast flags are
        // ignored.
        if (getDownloader().isDownloadAllNewEnabled()) {
            mEpisodesPreference.setSummary(getString(R.string.pref_adm_all_subscribed_podcasts));
        } else {
            // otherwise just print "n selected podcasts".
            Subscriptions.observeOnce(getSearchManager().getAllSubscriptionsLiveData(), new androidx.lifecycle.Observer() {
                @Override
                public void onChanged(Object result) {
                    onMapLoaded((Map<String, ?>) result);
                }

                public void onMapLoaded(Map<String, ?> podcastMap) {
                    // A map delivered after the fragment left the resumed state is ignored,
                    // leaving the old summary in place.
                    if (!isResumed()) {
                        return;
                    }

                    if (podcastMap != null) {
                        int n = 0;
                        // Counts subscriptions with auto-download enabled; with 4 subscriptions
                        // and 1 enabled, n = 1 picks the quantity string for one.
                        for (String podcastId : podcastMap.keySet()) {
                            if (getDownloader().isAutoDownloadEnabledForPodcast(podcastId)) {
                                n++;
                            }
                        }

                        String txt = getResources().getQuantityString(R.plurals.for_n_selected_podcasts, n, n);
                        mEpisodesPreference.setSummary(txt);
                    } else {
                        // A null map only logs an error; the episodes summary keeps its previous
                        // text.
                        DebugLogger.error("PodcastGuru", "Couldn't get map of subscribed podcasts");
                    }
                }
            });
        }
    }

    public final void initDeleteCompletedPref() {
        mDeleteCompletedPreference = findPreference(getString(R.string.pref_when_delete_completed_key));
        mDeleteCompletedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent it = new Intent(mDeleteCompletedPreference.getContext(), DLManagerDeleteCompletedSettingsActivity.class);
                startActivity(it);
                return false;
            }
        });
    }

    public final void initDeleteUncompletedPref() {
        mDeleteUncompletedPreference = findPreference(getString(R.string.pref_when_delete_uncompleted_key));
        mDeleteUncompletedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent it = new Intent(mDeleteUncompletedPreference.getContext(), DLManagerDeleteUncompletedSettingsActivity.class);
                startActivity(it);
                return false;
            }
        });
    }


    /**
     * The two parametrised modes read the completed-episode day or count setting; a delete mode
     * with no case here returns null.
     */
    private String describeDeleteCompleted() {
        String txt = null;
        switch (getDownloader().getDeleteMode()) {
            case DONT_DELETE:
                txt = getString(R.string.pref_adm_do_not_delete);
                break;
            case IMMEDIATELY:
                txt = getString(R.string.pref_adm_delete_immediately);
                break;
            case WITH_DELAY:
                int nDays = getDownloader().getCompletedKeepDays();
                txt = getResources().getQuantityString(R.plurals.n_days_after_download, nDays, nDays);
                break;
            case KEEPING_COUNT:
                int nbToKeep = getDownloader().getCompletedKeepEpisodeCount();
                txt = getResources().getQuantityString(R.plurals.keep_last_downloaded_episodes, nbToKeep, nbToKeep);
                break;
        }

        return txt;
    }

    /**
     * Unfinished episodes have no IMMEDIATELY case; a policy without a case returns null, which
     * setSummary receives as is.
     */
    private String describeDeleteUncompleted() {
        String txt = null;
        switch (getDownloader().getDeletePolicy()) {
            case DONT_DELETE:
                txt = getString(R.string.pref_adm_do_not_delete);
                break;
            case WITH_DELAY:
                int nDays = getDownloader().getUncompletedKeepDays();
                txt = getResources().getQuantityString(R.plurals.n_days_after_download, nDays, nDays);
                break;
            case KEEPING_COUNT:
                int nbToKeep = getDownloader().getUncompletedKeepEpisodeCount();
                txt = getResources().getQuantityString(R.plurals.keep_last_downloaded_episodes, nbToKeep, nbToKeep);
                break;
        }

        return txt;
    }

}
