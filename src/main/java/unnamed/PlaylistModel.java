/*
 * Holds a playlist as PlaylistInfo plus an ordered list of episode ids, with the current episode
 * id stored in the info's title field. Static helpers classify reserved and special playlist
 * names. removeEpisodes asks pickFallbackEpisode for a replacement current episode before removing
 * anything, so the choice is made against the full list. The replacement is stored afterwards.
 * Equality and hashing cover the info and the id list.
 */
package unnamed;

import android.text.TextUtils;

import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PlaylistModel {
    public final static String ANDROID_AUTO_POTENTIAL = "android_auto_potential";
    public final static String ANDROID_AUTO_PLAYLIST = "android_auto_playlist";
    public final static String LATEST = "latest";
    public final static String OFFLINE = "offline";
    public final static String FAVORITES = "favorites";
    public final static String HISTORY = "history";
    public final static String QUEUE = "queue";

    public static int MAX_ENTRIES = 30;
    public static int DELAY_MS = 10000;
    public static Set RESERVED_NAMES = new HashSet(Arrays.asList(new String[] {ANDROID_AUTO_POTENTIAL, ANDROID_AUTO_PLAYLIST, LATEST, OFFLINE, FAVORITES, HISTORY, QUEUE}));

    public final PlaylistInfo m_info;
    public List m_episodeIds;

    /**
     * Keeps the caller's list object itself, so later changes through either reference are shared.
     */
    public PlaylistModel(PlaylistInfo info, List episodeIds) {
        m_info = info;
        m_episodeIds = episodeIds;
    }

    /**
     * Copies the given ids and creates the info with the current time and a false fifth argument.
     */
    public PlaylistModel(String id, String name, String currentEpisode, List episodeIds) {
        m_info = new PlaylistInfo(id, name, currentEpisode, new Date(), false);
        m_episodeIds = new ArrayList(episodeIds);
    }

    public PlaylistInfo getInfo() {
        return m_info;
    }

    /**
     * Linear scan using equals on each stored id; returns the first matching position or -1. A
     * null element in the list throws.
     */
    public int indexOfEpisode(String episodeId) {
        int index = 0;
        for (String id : (List<String>) m_episodeIds) {
            if (id.equals(episodeId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Appends ids not already present, keeping input order. A duplicate within the input is added
     * only once, because its second check sees the first copy.
     */
    public void addMissingEpisodes(List episodeIds) {
        for (String episodeId : (List<String>) episodeIds) {
            if (indexOfEpisode(episodeId) == -1) {
                m_episodeIds.add(episodeId);
            }
        }
    }


    public void removeEpisodes(List episodes) {
        // The set gives fast membership checks for both the fallback choice and removeIf.
        Set episodesToRemove = new HashSet(episodes);

        // If the array contains the current episode, pick a reasonable
        // replacement.
        String newCurrentEpisodeId = pickFallbackEpisode(episodesToRemove);

        // Needs a mutable list; a list supplied through the first constructor or setEpisodeIds is
        // modified in place.
        m_episodeIds.removeIf(id->episodesToRemove.contains(id));

        // Stores null when every episode was removed.
        setCurrentEpisodeId(newCurrentEpisodeId);
    }

    public boolean isPinned() {
        return getInfo().isEnabled();
    }

    /**
     * Matches latest, the Android Auto playlist name, and the podcast: and podchaser: prefixes. A
     * null name throws.
     */
    public static boolean isSpecialName(String name) {
        return (name.equals(LATEST) ||
                name.equals(ANDROID_AUTO_PLAYLIST) ||
                name.startsWith("podcast:") ||
                name.startsWith("podchaser:"));
    }

    /**
     * Rejects empty names, the two prefixes and five reserved names, but accepts favorites and
     * history even though RESERVED_NAMES lists them.
     */
    public static boolean isUserCreatedName(String name) {
        return !TextUtils.isEmpty(name) &&
                !name.startsWith("podcast:") &&
                !name.startsWith("podchaser:") &&
                !OFFLINE.equals(name) &&
                !LATEST.equals(name) &&
                !QUEUE.equals(name) &&
                !ANDROID_AUTO_POTENTIAL.equals(name) &&
                !ANDROID_AUTO_PLAYLIST.equals(name);
    }



    public String getCurrentEpisodeId() {
        // When no current id is stored, the first id in the list is returned but not saved.
        String currentEpisode = getInfo().getTitle();
        if (currentEpisode == null && m_episodeIds != null && !m_episodeIds.isEmpty()) {
            // Fall back to the first episode in the list.
            currentEpisode = (String) m_episodeIds.get(0);
        }
        return currentEpisode;
    }

    public String getPlaylistId() {
        return getInfo().getId();
    }

    public String getPlaylistName() {
        return getInfo().getType();
    }

    public void setEpisodeIds(List episodeIds) {
        m_episodeIds = episodeIds;
    }

    public List<String> getEpisodeIds() {
        if (m_episodeIds == null) {
            // This list is not allowed to be null.
            m_episodeIds = new ArrayList();
        }
        return m_episodeIds;
    }

    // Get all the episodes from "current." For example, if the episode Ids are:
    /*
            [ "a", "b", "c", "d", "e", "f"]

     and the current episode is "d", then the result is:

            ["d", "e", "f"]

     */
    public List getEpisodesFromCurrent() {
        // Reads the stored title directly, unlike getCurrentEpisodeId. With no current id, or one
        // not in the list, the live list itself is returned. Only a match returns a copy.
        String currentEpisodeId = m_info.getTitle();
        if (currentEpisodeId == null) {
            return m_episodeIds;
        }

        for (int i = 0; i < m_episodeIds.size(); i++) {
            String episodeId = (String) m_episodeIds.get(i);
            if (episodeId.equals(currentEpisodeId)) {
                return new ArrayList(m_episodeIds.subList(i, m_episodeIds.size()));
            }
        }

        return m_episodeIds;
    }

    public void setCurrentEpisodeId(String newCurrentEpisodeId) {
        m_info.setTitle(newCurrentEpisodeId);
    }

    // When removing episodes, call this method to pick the best one to use instead.
    public String pickFallbackEpisode(Set episodesToRemove) {
        // Example with ids [a,b,c,d], current b, removing {b,c}: the forward scan skips a, matches
        // b, skips c and picks d. With current d and removing {c,d}, nothing follows d, so the
        // backward scan picks b.
        String currentEpisodeId = getCurrentEpisodeId();
        String newCurrentEpisodeId = (episodesToRemove.contains(currentEpisodeId) ?
                null : currentEpisodeId);
        List episodeIds = getEpisodeIds();

        if (episodesToRemove.contains(currentEpisodeId)) {
            // Try to pick the episode following the current episode, if possible.
            boolean matched = false;

            for (int i = 0; i < episodeIds.size(); i++) {
                String id = (String) episodeIds.get(i);

                if (id.equals(currentEpisodeId)) {
                    matched = true;
                    continue;
                }
                if (!matched) {
                    continue;
                }

                if (!episodesToRemove.contains(id)) {
                    newCurrentEpisodeId = id;
                    break;
                }
            }
        }

        // Also reached when the current id is null, which happens only for an empty list. If every
        // id is removed, the result stays null.
        if (newCurrentEpisodeId == null) {
            // Pick the best episode to use - just start at the end and work our
            // way backwards.
            for (int i = episodeIds.size() - 1; i >= 0; i--) {
                String id = (String) episodeIds.get(i);
                if (!episodesToRemove.contains(id)) {
                    newCurrentEpisodeId = id;
                    break;
                }
            }
        }
        return newCurrentEpisodeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlaylistModel that = (PlaylistModel) o;
        return Objects.equals(m_info, that.m_info) &&
                Objects.equals(m_episodeIds, that.m_episodeIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_info, m_episodeIds);
    }
}
