/*
 * Lists an episode's chapters and highlights the one currently playing. newInstance keeps only
 * chapters marked as included in the table of contents and passes them with the episode as
 * arguments. onCreate reads them back, and onViewCreated binds them to a ChapterAdapter whose
 * listener handles link, image and chapter taps. updateUi works out the active chapter from the
 * playback state and scrolls to it the first time one is found. Picking a chapter seeks or starts
 * playback there and closes the activity. A KeepScreenOnHelper exists only between onResume and
 * onPause.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Context;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.kitchensink.audio.chapter.AudioTrackChapter;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseAudioFragment;
import com.dranerex.podcastguru.model.Episode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import unnamed.Analytics;
import unnamed.ChapterAdapter;
import unnamed.KeepScreenOnHelper;
import unnamed.PlaylistEngine;
import unnamed.PodcastHelper;
import androidx.palette.graphics.Palette;

public class ChaptersFragment extends BaseAudioFragment {

    public static ChaptersFragment newInstance(ArrayList<AudioTrackChapter> chapters, Episode episode) {
        Bundle args = new Bundle();

        ChaptersFragment fragment = new ChaptersFragment();
        // The filtered list is an ArrayList, which is Serializable, so it can go into the Bundle.
        args.putSerializable(KEY_CHAPTERS, (Serializable) chapters.stream()
                .filter(AudioTrackChapter::getIncludedInToc)
                .collect(Collectors.toCollection(ArrayList::new)));
        args.putParcelable(KEY_EPISODE, episode);

        fragment.setArguments(args);
        return fragment;
    }

    private static final String KEY_CHAPTERS = "KEY_CHAPTERS";
    private static final String KEY_EPISODE = "KEY_EPISODE";

    public List<AudioTrackChapter> chapters;
    public Episode episode;
    public RecyclerView recyclerView;
    public ChapterAdapter chapterAdapter;

    /**
     * -1 means nothing is highlighted: another item is playing, or the position is before the
     * first chapter.
     */
    public int currentChapterIndex = -1;

    public KeepScreenOnHelper progressTracker;

    @Override
    public void onPaletteGenerated(Palette palette) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            chapters = (List<AudioTrackChapter>)getArguments().getSerializable(KEY_CHAPTERS);
            if (chapters == null) {
                // A missing list becomes empty so the size() and adapter calls work without a null
                // check.
                chapters = Collections.emptyList();
            }

            episode = getArguments().getParcelable(KEY_EPISODE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chapters, container, false);
    }

    @Override
    public ImageView getArtworkView() {
        return null;
    }

    @Override
    public int getArtworkSize() {
        return 0;
    }

    @Override
    public void updateUi() {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        String mediaTitle = getMediaTitle();
        // The playing media is matched to this episode by comparing its title with the episode ID.
        // When anything else is playing, the highlight is cleared, and the adapter is only updated
        // if something was highlighted.
        if (mediaTitle == null || !this.episode.getEpisodeId().equals(mediaTitle)) {
            if (currentChapterIndex != -1) {
                currentChapterIndex = -1;
                chapterAdapter.setHighlightedIndex(currentChapterIndex);
            }
            return;
        }

        if (getPlaybackState() == null) {
            return;
        }

        long position = getPlaybackState().getPosition();

        // The reported position dates from lastPositionUpdateTime, so while playing it is advanced
        // by speed times elapsed time. For example, 60000 ms at 1.5x with 2000 ms elapsed gives
        // 63000 ms.
        if (getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
            float playSpeed = getPlaybackState().getPlaybackSpeed();
            long timeSinceLastUpdate = (int)(SystemClock.elapsedRealtime() - getPlaybackState().getLastPositionUpdateTime());
            long estimatedCurrentTimeMs = (long) (position + playSpeed * timeSinceLastUpdate);
            position = estimatedCurrentTimeMs;
        }

        int newActiveChapterIndex = -1;
        // The backward scan finds the last chapter starting at or before the position, which
        // relies on the list being ordered by start time. For example, starts of 0, 300000 and
        // 900000 with a position of 450000 give index 1.
        for (int i = chapters.size() - 1; i >= 0; --i) {
            if (position >= chapters.get(i).getStartTimeMillis()) {
                newActiveChapterIndex = i;
                break;
            }
        }

        // The list scrolls only when a chapter is found after none was highlighted, such as on the
        // first update. Later chapter changes only move the highlight.
        boolean scroll = currentChapterIndex == -1;
        if (currentChapterIndex != newActiveChapterIndex) {
            currentChapterIndex = newActiveChapterIndex;
            chapterAdapter.setHighlightedIndex(currentChapterIndex);
            if (scroll) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(ctx) {
                    @Override
                    public int getVerticalSnapPreference() {
                        // -1 is SNAP_TO_START, so the active chapter is aligned with the top of
                        // the list.
                        return -1;
                    }
                };
                smoothScroller.setTargetPosition(currentChapterIndex);
                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        chapterAdapter = new ChapterAdapter(requireContext(), chapters, new ChapterAdapter.Listener() {
            @Override
            public void onUrlClick(String url) {
                PodcastHelper.openUrl(requireContext(), url);
            }

            @Override
            public void onChapterSelected(long startTimeSeconds) {
                // The adapter reports seconds, and the episode position is in milliseconds, so 95
                // becomes 95000.
                episode.setPosition(startTimeSeconds * 1000);

                Context context = requireContext();

                // When resuming this episode at the new position fails, playback is started fresh
                // and the playlist engine skips to this episode.
                if (!PodcastHelper.resumeAtEpisodePosition(context, episode)) {
                    PodcastHelper.startAudioPlayback(context, episode, false, false, false);
                    PlaylistEngine.getInstance(context).skipToEpisode(episode.getId());
                }

                requireActivity().finish();
            }

            @Override
            public void onChapterImageClick(AudioTrackChapter chapter, ImageView imageView) {
                // Builds the photo title from the non-empty parts, giving "Chapter - Episode", or
                // only the episode title when the chapter has none.
                String title = Stream.of(chapter.getTitle(), episode.getTitle())
                        .filter(text -> !TextUtils.isEmpty(text)).collect(Collectors.joining(" - "));
                PodcastHelper.openPhotoView(getActivity(), chapter.getImg(), title, imageView);
            }
        });
        recyclerView.setAdapter(chapterAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The helper is released on pause, and onResume creates a new one, so one helper exists
        // per resumed period.
        if (progressTracker != null) {
            progressTracker.release();
            progressTracker = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logScreenView(getContext(), "Chapters");
        this.progressTracker = new KeepScreenOnHelper(requireActivity());
    }
}
