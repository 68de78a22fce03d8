/*
 * Screen that reports and clears two kinds of stored data: the episode rows counted by
 * PodcastDbUtil.countUnsubscribedEpisodes, and the audio cache measured by AudioCache. Both
 * figures load in background work through AsyncLoader as soon as the view is built, each with its
 * own loading flag, and updateLoadingState hides the content behind a progress bar until both
 * flags are cleared. Deleting episodes removes orphan episodes in repeated batches and keeps a
 * running total. Deleting the audio cache runs once and then reloads the cache size. Each delete
 * button is hidden while its job runs and shown again on success or failure.
 */
package com.dranerex.podcastguru.fragment.tools;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerex.kitchensink.audio.AudioCache;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.AsyncLoader;
import unnamed.AsyncResultHandler;
import unnamed.AudioRepository;
import unnamed.DebugLogger;
import unnamed.FragmentCallback;

public class PurgeCacheFragment extends BaseFragment {

    public Button deleteEpisodesButton;
    public Button deleteAudioCacheButton;

    public TextView episodesCountView;
    public TextView audioCacheSizeView;

    public TextView episodesTitleLabel;
    public TextView audioCacheTitleLabel;

    /**
     * Running total for one episode purge; it is reset to 0 on each tap and increased by each
     * batch's removed count.
     */
    public int deletedEpisodesCount;

    public ScrollView contentScroll;
    public ProgressBar progressBar;

    /**
     * Each flag is true from the start of its load until its success or error callback; while
     * either is true, the content is hidden.
     */
    public boolean loadingEpisodesCount;
    public boolean loadingCacheSize;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purge_cache,
                container, false);
        contentScroll = rootView.findViewById(R.id.content);
        progressBar = rootView.findViewById(R.id.progress_loading);
        deleteEpisodesButton = rootView.findViewById(R.id.btn_delete_episodes);
        episodesTitleLabel = rootView.findViewById(R.id.episodes_title_label);
        episodesCountView = rootView.findViewById(R.id.episodes_count);
        // The counter is reset before the first batch because purgeEpisodesCache calls itself for
        // later batches and keeps adding to it.
        deleteEpisodesButton.setOnClickListener(view -> {
            DebugLogger.debug("PodcastGuru", "onDeleteEpisodesTap");
            deletedEpisodesCount = 0;
            purgeEpisodesCache();
        });

        deleteAudioCacheButton = rootView.findViewById(R.id.btn_delete_audio_cache);
        audioCacheTitleLabel = rootView.findViewById(R.id.audio_cache_title_label);
        audioCacheSizeView = rootView.findViewById(R.id.audio_cache_size);
        deleteAudioCacheButton.setOnClickListener(view -> {
            purgeAudioCache();
        });

        // Both load methods set their flag before starting async work, so this call shows the
        // progress bar first. Each callback then clears its flag and calls updateLoadingState
        // again.
        loadEpisodesCount();
        loadCacheSize();
        updateLoadingState();

        return rootView;
    }

    public final void loadEpisodesCount() {
        loadingEpisodesCount = true;
        Context context = requireContext();
        AsyncLoader
                .execute("load_old_episodes_count", context, () -> PodcastDbUtil.countUnsubscribedEpisodes(context))
                .then(new AsyncResultHandler(this, (Consumer<Integer>) count -> {
                    // The flag is cleared in both callbacks, so a failed load does not leave the
                    // progress bar up; the error callback shows the error text in place of the
                    // count.
                    loadingEpisodesCount = false;
                    updateLoadingState();
                    episodesCountView.setText(String.valueOf(count));
                    DebugLogger.debug("PodcastGuru", "cached episodes count: " + count);
                }), new FragmentCallback(this, (Consumer<ApiError>) e -> {
                    loadingEpisodesCount = false;
                    updateLoadingState();
                    episodesCountView.setText(getString(R.string.error));
                    DebugLogger.error("PodcastGuru", "loadEpisodesCount failed", e);
                }));
    }

    public final void loadCacheSize() {
        loadingCacheSize = true;
        Context context = requireContext();
        // The media id is read on the calling thread before the work starts. A null id, or an id
        // with no episode row, makes findCachedAudioFile return null, and that null is passed to
        // AudioCache.getCachedBytes.
        final String mediaId =
                AudioRepository.getInstance(context).getMediaId();
        AsyncLoader
                .execute("load_audio_cache_size", context,
                        () -> {
                            File file = findCachedAudioFile(
                                    context, mediaId);
                            return AudioCache.getCachedBytes(context, file);
                        })
                .then(new AsyncResultHandler(this, (Consumer<Long>) size -> {
                    loadingCacheSize = false;
                    updateLoadingState();
                    // formatFileSize turns the byte count into a short human-readable size string
                    // for the context's locale.
                    String sizeString = Formatter.formatFileSize(context, size);
                    audioCacheSizeView.setText(sizeString);
                    DebugLogger.debug("PodcastGuru", "calculated cache size: " + sizeString);
                }), new FragmentCallback(this, (Consumer<ApiError>) e -> {
                    loadingCacheSize = false;
                    updateLoadingState();
                    audioCacheSizeView.setText(getString(R.string.error));
                    DebugLogger.error("PodcastGuru", "calculating cache size failed", e);
                }));
    }

    public final void purgeEpisodesCache() {
        // Returns without doing anything when the fragment has no context; this method is also
        // reached from the previous batch's success callback.
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Hiding the button blocks a second tap while batches run. The label switches to the
        // deleted-episodes count, which is refreshed at the start of each batch.
        deleteEpisodesButton.setVisibility(View.GONE);
        episodesTitleLabel.setText(R.string.number_of_deleted_episodes);
        episodesCountView.setText(String.valueOf(deletedEpisodesCount));
        AsyncLoader
                .execute("purge_episodes_cache", context,
                        () -> {
                            // Each batch fetches orphan episode ids, passing 100 as the second
                            // argument, and returns the count that removeEpisodes reports.
                            List<String> episodes =
                                    PodcastDbUtil.getOrphanEpisodeIds(context, 100);
                            return PodcastDbUtil.removeEpisodes(context, episodes);
                        })
                .then(new AsyncResultHandler(this, (Consumer<Integer>) count -> {
                    // keep deleting in batches until nothing is left
                    if (count > 0) {
                        // Trace: if the batches report 100, 100, 50 and then 0, the total goes
                        // 100, 200, 250. The 0 batch ends the loop and shows 250 followed by the
                        // done text in parentheses.
                        deletedEpisodesCount += count;
                        purgeEpisodesCache();
                        return;
                    }
                    episodesCountView.setText(deletedEpisodesCount + " (" +
                            getString(R.string.done) + ")");
                    deleteEpisodesButton.setVisibility(View.VISIBLE);
                    DebugLogger.debug("PodcastGuru", "onDeleteEpisodesTap done, deleted " +
                            deletedEpisodesCount + " episodes");
                }), new FragmentCallback(this, (Consumer<ApiError>) e -> {
                    // On failure the title label shows the error text and the count is cleared, so
                    // a total from earlier batches is no longer displayed.
                    episodesTitleLabel.setText(R.string.error);
                    episodesCountView.setText(null);
                    deleteEpisodesButton.setVisibility(View.VISIBLE);
                    DebugLogger.error("PodcastGuru", "onDeleteEpisodesTap failed", e);
                }));
    }

    public final void purgeAudioCache() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        DebugLogger.debug("PodcastGuru", "onDeleteAudioCacheTap");
        // The current media id lets findCachedAudioFile resolve its cached file, which is passed
        // to AudioCache.deleteOldFiles along with 0.
        final String audioerId = AudioRepository.getInstance(context)
                .getMediaId();

        deleteAudioCacheButton.setVisibility(View.GONE);
        AsyncLoader
                .execute("purge_audio_cache", context,
                        () -> {
                            File audioFile = findCachedAudioFile(
                                    context, audioerId);
                            AudioCache.deleteOldFiles(context, audioFile,
                                    0);
                            // The task has no result, so it returns null for its Void type.
                            return null;
                        })
                .then(new AsyncResultHandler(this, (Consumer<Void>) ignored -> {
                    DebugLogger.debug("PodcastGuru", "onDeleteAudioCacheTap: done");
                    Toast.makeText(context, R.string.done, Toast.LENGTH_SHORT)
                            .show();
                    // Reloading sets loadingCacheSize again, so the content is hidden behind the
                    // progress bar until the new size arrives.
                    loadCacheSize();
                    deleteAudioCacheButton.setVisibility(View.VISIBLE);
                }), new FragmentCallback(this, (Consumer<ApiError>) e -> {
                    // A failure replaces the audio title with the error text and clears the size.
                    audioCacheTitleLabel.setText(R.string.error);
                    audioCacheSizeView.setText(null);
                    deleteAudioCacheButton.setVisibility(View.VISIBLE);
                    DebugLogger.debug("PodcastGuru", "onDeleteAudioCacheTap: failed", e);
                }));
    }

    /**
     * Returns null when there is no media id or no episode row for it; otherwise AudioCache maps
     * the loaded episode to its cache file.
     */
    public final File findCachedAudioFile(Context context, String audioerId) {
        if (audioerId == null) {
            return null;
        }
        Episode episode = PodcastDbUtil.loadEpisode(context,
                audioerId);
        return episode != null ? AudioCache.cacheFileFor(context, episode) :
                null;
    }

    /**
     * Shows the content only once both loads have finished, whether each succeeded or failed.
     */
    public final void updateLoadingState() {
        if (loadingEpisodesCount || loadingCacheSize) {
            contentScroll.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            contentScroll.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "PurgeCacheFragment");
    }
}
