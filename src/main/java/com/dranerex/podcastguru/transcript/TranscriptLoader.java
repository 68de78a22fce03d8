/*
 * Tracks which transcript lines cover the current playback position and reports that set to the
 * listener only when it changes. start() begins polling: watch() refreshes and, while watching is
 * on, schedules itself again every 250 ms on the main looper. refresh() can also be called
 * directly. Each update reads the position and media id from the shared AudioRepository and yields
 * nothing unless the loader is active and this episode is the playing media. cancel() or release()
 * stops the loop, while pausing only suppresses updates as the loop keeps running.
 */
package com.dranerex.podcastguru.transcript;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.model.Episode;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import unnamed.AudioRepository;
import unnamed.TranscriptLine;

/**
 * Follows the playback position through an episode's transcript and tells its listener which
 * lines are current whenever that set changes.
 */
public class TranscriptLoader {

    public interface Listener {
        void onLinesChanged(List<TranscriptLine> lines, Set<Integer> highlights);
    }

    private static final long WATCH_INTERVAL_MS = 250;

    private final Context context;
    private final Listener listener;
    /**
     * Scheduled watches run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and drop its pending posts.
     */
    private final Runnable watcher = this::watch;
    private Episode episode;
    private List<TranscriptLine> lines;
    /**
     * The last reported set. It starts empty, so an empty first result is never reported.
     */
    private Set<Integer> highlights = Collections.emptySet();
    private boolean started;
    private boolean paused;
    private boolean active = true;
    private boolean fetchAll = true;
    private boolean watching;

    public TranscriptLoader(Fragment host, Episode episode, List<TranscriptLine> lines, Listener listener) {
        this.context = host.requireContext().getApplicationContext();
        this.episode = episode;
        this.lines = lines;
        this.listener = listener;
    }

    public Episode getEpisode() {
        return episode;
    }

    public Set<Integer> getHighlights() {
        return highlights;
    }

    /**
     * Highlights are left as they were, so the listener fires on the next refresh only if the new
     * lines give different indices.
     */
    public void setTranscripts(Episode episode, List<TranscriptLine> lines) {
        this.episode = episode;
        this.lines = lines;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** With fetchAll off only the latest line that has started is reported. */
    public void setFetchAll(boolean fetchAll) {
        this.fetchAll = fetchAll;
    }

    /** While watching, the loader follows the position on its own, not only on refresh calls. */
    public void setWatching(boolean watching) {
        this.watching = watching;
    }

    /**
     * Removing pending posts first keeps repeated start() calls from stacking several polling
     * loops.
     */
    public void start() {
        started = true;
        handler.removeCallbacks(watcher);
        watch();
    }

    public void refresh() {
        if (started && !paused) {
            update();
        }
    }

    public void syncPosition() {
        refresh();
    }

    public void cancel() {
        started = false;
        handler.removeCallbacks(watcher);
    }

    public void release() {
        cancel();
    }

    /**
     * If watching is off the loop ends after this run, and turning it back on needs another
     * start().
     */
    private void watch() {
        refresh();
        if (started && watching) {
            handler.postDelayed(watcher, WATCH_INTERVAL_MS);
        }
    }

    /**
     * Compared as sets, so only a change in which indices are current reaches the listener.
     */
    private void update() {
        Set<Integer> current = findCurrentLines();
        if (!current.equals(highlights)) {
            highlights = current;
            listener.onLinesChanged(lines, current);
        }
    }

    private Set<Integer> findCurrentLines() {
        Set<Integer> current = new TreeSet<>();
        AudioRepository audio = AudioRepository.getInstance(context);
        if (!active || lines == null || episode == null
                || !Objects.equals(episode.getEpisodeId(), audio.getMediaId())) {
            return current;
        }
        long position = audio.getPosition();
        for (int i = 0; i < lines.size(); i++) {
            Long start = lines.get(i).getStartTime();
            if (start == null || start > position) {
                continue;
            }
            Long end = lines.get(i).getEndTime();
            if (end == null) {
                end = nextStartTime(i);
            }
            if (end == null || position < end) {
                if (!fetchAll) {
                    current.clear();
                }
                current.add(i);
            }
        }
        return current;
    }

    /**
     * Skips lines without a start time and returns null when none follows.
     */
    private Long nextStartTime(int index) {
        for (int i = index + 1; i < lines.size(); i++) {
            Long start = lines.get(i).getStartTime();
            if (start != null) {
                return start;
            }
        }
        return null;
    }
}
