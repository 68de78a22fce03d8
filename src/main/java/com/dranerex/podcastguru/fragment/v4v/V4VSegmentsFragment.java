/*
 * Lists an episode's time splits as rows and keeps the row matching the current playback position
 * highlighted. The episode and podcast arrive as arguments from newInstance. onCreate turns the
 * episode's splits into rows sorted by start time. onViewCreated hands those rows to a
 * SegmentsAdapter, whose listener opens the boost screen, seeks playback, opens another episode or
 * resolves a row's remote item. updateUi overrides the audio base class hook: it extrapolates the
 * playback position and moves the highlight. A KeepScreenOnHelper is held between onResume and
 * onPause.
 */
package com.dranerex.podcastguru.fragment.v4v;

import android.content.Context;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.RemoteItem;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.EpisodeListActivity;
import com.dranerex.podcastguru.fragment.base.BaseAudioFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.PlaylistEngine;
import unnamed.KeepScreenOnHelper;
import unnamed.DebugLogger;
import unnamed.SegmentsAdapter;
import unnamed.PodcastResolver;
import unnamed.Analytics;
import androidx.palette.graphics.Palette;
import unnamed.SplitHelper;

public class V4VSegmentsFragment extends BaseAudioFragment {

    private static final String KEY_EPISODE = "KEY_EPISODE";
    private static final String KEY_PODCAST = "KEY_PODCAST";

    public RecyclerView recyclerView;

    public Episode episode;
    public Podcast podcast;
    /**
     * Rows are sorted by ascending split start time, and the backward search in updateUi depends
     * on that order. This stays null if the fragment was created without arguments.
     */
    public List<SegmentsAdapter.Row> timeSplits;

    public KeepScreenOnHelper playbackSession;
    public SegmentsAdapter adapter;
    /**
     * Index of the highlighted row, or -1 when no row is highlighted. Going from -1 to a real
     * index is what triggers the one-time scroll in updateUi.
     */
    public int currentIndex = -1;

    public static V4VSegmentsFragment newInstance(Podcast podcast, Episode episode) {
        V4VSegmentsFragment fragment = new V4VSegmentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_EPISODE, episode);
        args.putParcelable(KEY_PODCAST, podcast);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This screen shows no artwork, so the artwork hooks return null and 0, and the palette
     * callback does nothing.
     */
    @Override
    public ImageView getArtworkView() {
        return null;
    }

    @Override
    public int getArtworkSize() {
        return 0;
    }

    @Override
    public void onPaletteGenerated(Palette palette) {
    }

    @Override
    public void updateUi() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The highlight applies only while this episode's id matches the value from getMediaTitle.
        // Otherwise any existing highlight is cleared, and the adapter is told only when one was
        // set.
        String id = getMediaTitle();
        if (id == null || !episode.getEpisodeId().equals(id)) {
            if (currentIndex != -1) {
                currentIndex = -1;
                adapter.setHighlightedIndex(currentIndex);
            }
            return;
        }
        long position = 0;
        // Without a playback state there is no position to match, so the highlight is left as it
        // is.
        if (getPlaybackState() != null) {
            position = getPlaybackState().getPosition();
            // While playing, the stored position is advanced by the real time since its last
            // update, scaled by the playback speed. For example, a stored 10000 ms with 2000 ms
            // elapsed at speed 1.5 gives 13000 ms.
            if (getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                float speed = getPlaybackState().getPlaybackSpeed();
                position += (int) (SystemClock.elapsedRealtime() - getPlaybackState().getLastPositionUpdateTime()) * speed;
            }
        } else {
            return;
        }

        // Search from the last segment for the one that contains the current position.
        int newIndex = -1;
        for (int i = timeSplits.size() - 1; i >= 0; i--) {
            ValueTimeSplit timeSplit = timeSplits.get(i).getSplit();
            long startMillis = timeSplit.getStartTimeMillis();
            // Splits that start after the position are skipped. The first split starting at or
            // before it is the only candidate, and the loop stops there either way. With splits
            // starting at 0 ms (60000 long), 60000 ms (30000 long) and 120000 ms, a position of
            // 100000 skips the third split. It then lands on the second, which ends at 90000, so
            // newIndex stays -1.
            if (position < startMillis) {
                continue;
            }
            if (position < startMillis + timeSplit.getDurationMillis()) {
                newIndex = i;
            }
            break;
        }

        if (currentIndex != newIndex) {
            // firstTime is true only when moving from no highlight to a real row, because newIndex
            // differs from -1 whenever currentIndex was -1 here.
            boolean firstTime = currentIndex == -1;
            currentIndex = newIndex;
            adapter.setHighlightedIndex(currentIndex);

            if (firstTime) {
                // SNAP_TO_START brings the target row to the top of the list instead of the
                // nearest edge. The target is the row after the highlighted one.
                RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(context) {
                    @Override
                    public int getVerticalSnapPreference() {
                        return SNAP_TO_START;
                    }
                };
                scroller.setTargetPosition(currentIndex + 1);
                recyclerView.getLayoutManager().startSmoothScroll(scroller);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // timeSplits is built only when arguments are present, which newInstance always supplies.
        if (getArguments() != null) {
            episode = getArguments().getParcelable(KEY_EPISODE);
            podcast = getArguments().getParcelable(KEY_PODCAST);
            parseTimeSplits(episode);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_v4v_segments, container, false);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackSession != null) {
            // The helper is released and dropped on pause and rebuilt in onResume, so it exists
            // only while the fragment is resumed.
            playbackSession.release();
            playbackSession = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "V4VSegments");
        playbackSession = new KeepScreenOnHelper(requireActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list object as timeSplits, so the Row objects that
        // resolveRemoteItem updates are the ones it draws.
        adapter = new SegmentsAdapter(
                requireContext(),
                episode,
                timeSplits,
                new SegmentsAdapter.Listener() {
                    @Override
                    public void onSplitClicked(ValueTimeSplit split) {
                        V4VSegmentsFragment.this.openBoostScreen(
                                podcast,
                                episode,
                                split,
                                null,
                                false
                        );
                    }

                    @Override
                    public void onSeek(long seconds) {
                        // Seconds from the adapter become milliseconds, so 90 gives 90000.
                        episode.setPlaybackPosition(1000L * seconds);
                        String id = getMediaTitle();
                        // If this episode is already the loaded media, it is sought in place, and
                        // play is also called when it was paused. Otherwise it is handed to
                        // PlaylistEngine with the position just stored on the episode. The host
                        // activity is finished in every case.
                        boolean playing = episode.getEpisodeId().equals(id);
                        boolean paused = getPlaybackState() != null && getPlaybackState().getState() == PlaybackState.STATE_PAUSED;
                        if (playing) {
                            if (paused) {
                                // Resume playback from the new position.
                                getPlaybackController().seekTo(episode.getPlaybackPosition());
                                getPlaybackController().play();
                            } else {
                                getPlaybackController().seekTo(episode.getPlaybackPosition());
                            }
                        } else {
                            PlaylistEngine.getInstance(requireContext()).playEpisode(episode, false, false);
                        }
                        getActivity().finish();
                    }

                    @Override
                    public void onOpenEpisode(Podcast podcast, FeedItem episode) {
                        Intent in = EpisodeListActivity.createIntent(requireContext(), podcast, episode, false, true);
                        startActivity(in);
                    }

                    @Override
                    public void onResolveNeeded(int rowIndex, SegmentsAdapter.Row row) {
                        // The row's own flag decides whether a lookup runs at all.
                        if (row.isResolveNeeded()) {
                            resolveRemoteItem(rowIndex, row);
                        }
                    }

                }
        );
        recyclerView.setAdapter(adapter);
    }

    /**
     * An episode without splits yields an empty list instead of null. Otherwise the splits are
     * sorted ascending by getStartTime, and each is wrapped in a Row.
     */
    public final void parseTimeSplits(Episode episode) {
        List<ValueTimeSplit> splits = SplitHelper.getTimeSplits(episode);
        if (splits.isEmpty()) {
            timeSplits = new ArrayList<>();
            DebugLogger.debug("PodcastGuru", "V4VSegmentsFragment: no timeSplits");
            return;
        }
        timeSplits = splits.stream()
                .sorted(Comparator.comparingDouble(ValueTimeSplit::getStartTime))
                .map(SegmentsAdapter.Row::new).collect(Collectors.toList());
    }

    public final void resolveRemoteItem(int rowIndex, SegmentsAdapter.Row row) {
        // The resolving flag is cleared before the lookup, even when the split has no remote item.
        row.setResolving(false);
        RemoteItem item = row.getSplit().getRemoteItem();
        if (item == null) {
            return;
        }
        PodcastResolver.resolveRemoteItem(
                requireContext(),
                item,
                resolvedItem -> {
                    // On success, recipients are filled from the resolved podcast and item only
                    // when the split has none. An episode is attached only when the resolved item
                    // is an Episode, and only this row is redrawn. On failure the row is left
                    // unchanged and a warning is logged.
                    ValueTimeSplit split = row.getSplit();
                    if (!split.hasRecipients()) {
                        split.setRecipients(
                                SplitHelper.buildSplitRecipients(split, resolvedItem.getPodcast(), resolvedItem.getFeedItem()));
                    }
                    if (resolvedItem.getFeedItem() instanceof Episode) {
                        row.setEpisode((Episode) resolvedItem.getFeedItem());
                    }
                    row.setPodcast(resolvedItem.getPodcast());
                    adapter.notifyItemChanged(rowIndex);
                },
                () -> {
                    DebugLogger.warn(
                            "PodcastGuru",
                            "Cannot resolve remoteItem feedGuid=" + item.getFeedGuid());
                });
    }

}
