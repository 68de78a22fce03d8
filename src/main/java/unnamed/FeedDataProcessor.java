/*
 * Stores one fetched feed's episodes and live episodes and returns counts of what changed. When
 * the podcast is subscribed, it also collects the episodes and live episodes that were not stored
 * before. process compares against storage before it writes, so the items it records as new are
 * the ones the database lacked. The new-item lists belong to the instance and grow with each
 * process call; nothing shown clears them.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.LiveEpisode;
import com.dranerex.podcastguru.repository.local.PodcastDbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the episodes and live episodes of a fetched feed. Episodes (and live episodes) that were
 * not stored before are collected as new for subscribed podcasts, for the new-episode notices.
 */
public class FeedDataProcessor {
    /**
     * Holds the application context, not the context passed to the constructor.
     */
    public final Context context;
    /**
     * Filled only for subscribed feeds, across all process calls made on this instance.
     */
    public final List<Episode> newEpisodes = new ArrayList<>();
    public final List<LiveEpisode> newLiveEpisodes = new ArrayList<>();

    /**
     * Counts of one or more processed feeds; add merges another result into this one.
     */
    public static class Result {
        public int added;
        public int updated;
        public int removed;
        public int live;

        public void add(Result other) {
            added += other.added;
            updated += other.updated;
            removed += other.removed;
            live += other.live;
        }

        @Override
        public String toString() {
            return "a:" + added + ",u:" + updated + ",r:" + removed + ",l:" + live;
        }
    }

    public FeedDataProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Runs per feed. With subscribed false, storage still updates but nothing is added to the
     * new-item lists.
     */
    public Result process(PodcastData data, boolean subscribed) {
        Result result = new Result();
        List<Episode> episodes = data.episodes == null ? Collections.emptyList() : (List<Episode>) data.episodes;
        // When two episodes share an id, the later one wins in this map, but both stay in the list
        // passed to upsertEpisodes.
        Map<String, Episode> episodesById = new HashMap<>();
        for (Episode episode : episodes) {
            episodesById.put(episode.getEpisodeId(), episode);
        }
        // This runs before upsertEpisodes, so it sees the rows stored before this feed. The first
        // list in the pair gives the updated count, and the ids in the second list are the added
        // ones.
        Pair<List<String>, List<String>> changed = PodcastDbUtil.findChangedEpisodes(context, episodesById);
        result.updated = changed.first.size();
        result.added = changed.second.size();
        PodcastDbUtil.upsertEpisodes(context, episodes);
        result.removed = PodcastDbUtil.removeOutdatedEpisodes(context, episodes);
        if (subscribed) {
            // Each added id came from episodesById, so get returns that feed's episode for it.
            for (String episodeId : changed.second) {
                newEpisodes.add(episodesById.get(episodeId));
            }
        }
        List<LiveEpisode> liveEpisodes = data.liveEpisodes == null ? Collections.emptyList() : (List<LiveEpisode>) data.liveEpisodes;
        for (LiveEpisode liveEpisode : liveEpisodes) {
            // Checked before saveLiveEpisodes below; after saving, every live episode would
            // already be stored.
            if (subscribed && PodcastDbUtil.getLiveEpisode(context, liveEpisode.getEpisodeId()) == null) {
                newLiveEpisodes.add(liveEpisode);
            }
        }
        result.live = PodcastDbUtil.saveLiveEpisodes(context, liveEpisodes);
        // Outdated live episodes are pruned only when the feed carries a podcast, scoped to that
        // podcast's key.
        if (data.podcast != null) {
            PodcastDbUtil.removeOutdatedLiveEpisodes(context, liveEpisodes, Collections.singletonList(data.podcast.getKey()));
        }
        return result;
    }

    public List getNewEpisodes() {
        return newEpisodes;
    }

    public List getNewLiveEpisodes() {
        return newLiveEpisodes;
    }
}
