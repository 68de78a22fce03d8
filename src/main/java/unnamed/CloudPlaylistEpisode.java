/*
 * Converts one playlist-episode entry between a Firestore document, the local PlaylistSyncer state
 * and the Episode model. fromSnapshot reads both the sync fields and the episode metadata from one
 * document. fillEpisodeData adds only the metadata, to a record whose episodeId is already set.
 * fromSyncer and deleted build records from local state, and isValid checks that a record has both
 * ids and a lastUpdated time.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.DocumentSnapshot;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.repository.mirror.PlaylistSyncer;

/** A playlist episode document in Firestore: one per episode of a playlist, holding the
 * playlist/episode ids, the sync timestamps and a copy of the episode metadata. */
public class CloudPlaylistEpisode extends EpisodePlaylistRecord {

    /**
     * Not read by isValid; fromSnapshot copies it from the document, and neither fromSyncer nor
     * deleted sets it.
     */
    public String originDeviceId;
    /**
     * Boxed so that a missing value stays null; isValid rejects a record without it.
     */
    public Long lastUpdated;

    public CloudPlaylistEpisode() {

    }

    // Create a CloudPlaylistEpisode from a Firestore DocumentSnapshot
    public static CloudPlaylistEpisode fromSnapshot(@NonNull DocumentSnapshot documentSnapshot) {

        CloudPlaylistEpisode cloudPlaylistEpisode = new CloudPlaylistEpisode();

        // Firestore's typed getters throw when a field holds another type, so a wrong type ends
        // parsing at that field. The catch below logs it, and the partly filled record is still
        // returned with the later fields left unset.
        try {
            cloudPlaylistEpisode.playlistId = documentSnapshot.getString("playlistId");
            cloudPlaylistEpisode.episodeId = documentSnapshot.getString("episodeId");
            cloudPlaylistEpisode.episodeOrder = documentSnapshot.getLong("episodeOrder");
            cloudPlaylistEpisode.originDeviceId = documentSnapshot.getString("originDeviceId");
            cloudPlaylistEpisode.lastUpdated = documentSnapshot.getLong("lastUpdated");
            cloudPlaylistEpisode.lastOrderUpdateTime = documentSnapshot.getLong("lastOrderUpdateTime");
            cloudPlaylistEpisode.lastAddDeleteTime = documentSnapshot.getLong("lastAddDeleteTime");
            cloudPlaylistEpisode.isDeleted = documentSnapshot.getBoolean("isDeleted");

            cloudPlaylistEpisode.feedUrl = documentSnapshot.getString("feedUrl");

            // Each call builds a fresh Episode, whose id comes from the record's episodeId rather
            // than from a separate document field.
            cloudPlaylistEpisode.episode = new Episode();
            cloudPlaylistEpisode.episode.setEpisodeId(cloudPlaylistEpisode.episodeId);
            cloudPlaylistEpisode.episode.setPodcastId(documentSnapshot.getString("podcastId"));
            cloudPlaylistEpisode.episode.setCollectionName(documentSnapshot.getString("collectionName"));
            cloudPlaylistEpisode.episode.setAlbumArtUrl(documentSnapshot.getString("trackArtUri"));
            Long bitRate = documentSnapshot.getLong("bitRate");
            // Missing numeric fields become 0; a bitRate beyond int range is truncated by
            // intValue.
            cloudPlaylistEpisode.episode.setBitRate( bitRate == null ? 0 : bitRate.intValue());
            cloudPlaylistEpisode.episode.setAuthorNode(documentSnapshot.getString("authorNode"));
            cloudPlaylistEpisode.episode.setTitle(documentSnapshot.getString("title"));
            cloudPlaylistEpisode.episode.setLink(documentSnapshot.getString("link"));
            cloudPlaylistEpisode.episode.setComments(documentSnapshot.getString("comments"));
            cloudPlaylistEpisode.episode.setPublishDate(documentSnapshot.getDate("pubDate"));
            cloudPlaylistEpisode.episode.setGuid(documentSnapshot.getString("guid"));
            cloudPlaylistEpisode.episode.setDescription(documentSnapshot.getString("description"));


            String mediaUrl = documentSnapshot.getString("mediaUrl");
            Long mediaSize = documentSnapshot.getLong("mediaSize");
            String mediaType = documentSnapshot.getString("mediaType");
            // A MediaFile is always attached, even when mediaUrl and mediaType are null, with size
            // 0 when mediaSize is missing.
            cloudPlaylistEpisode.episode.setMediaFile(new MediaFile(mediaUrl, mediaType,
                mediaSize == null? 0 : mediaSize.longValue()));


            cloudPlaylistEpisode.episode.setItunesSummary(documentSnapshot.getString("itunesSummary"));
            cloudPlaylistEpisode.episode.setCategory(documentSnapshot.getString("category"));
            Long itunesDuration = documentSnapshot.getLong("itunesDuration");

            // The stored value is passed on unchanged, with no unit conversion.
            cloudPlaylistEpisode.episode.setItunesDurationMillis(itunesDuration == null ? 0 : itunesDuration);
            cloudPlaylistEpisode.episode.setItunesImage(documentSnapshot.getString("itunesImage"));


        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Wrong types while parsing a DocumentSnapshot for CloudPlaylistEpisode", e);
        }
        return cloudPlaylistEpisode;
    }

    // Create a CloudPlaylistEpisode from the order and timestamps kept by the playlist syncer.
    public static CloudPlaylistEpisode fromSyncer(String playlistId, String episodeId, PlaylistSyncer.EpisodeTimestamps mgr) {
        CloudPlaylistEpisode cloudPlaylistEpisode = new CloudPlaylistEpisode();
        cloudPlaylistEpisode.playlistId = playlistId;
        cloudPlaylistEpisode.episodeId = episodeId;
        cloudPlaylistEpisode.lastAddDeleteTime = mgr.addedTime;
        cloudPlaylistEpisode.episodeOrder = mgr.order;
        // A record built from local syncer state is always live; removals are built by deleted
        // instead.
        cloudPlaylistEpisode.isDeleted = false;
        cloudPlaylistEpisode.lastOrderUpdateTime = mgr.updatedTime;
        cloudPlaylistEpisode.lastUpdated = mgr.updatedTime;
        // lastUpdated becomes the later of updatedTime and addedTime. Updated 1000 and added 1500
        // give 1500, and updated null with added 900 gives 900. When addedTime is null,
        // lastUpdated stays updatedTime, even if that is null, and isValid then fails.
        if (cloudPlaylistEpisode.lastAddDeleteTime != null
            && (cloudPlaylistEpisode.lastUpdated == null || cloudPlaylistEpisode.lastUpdated < cloudPlaylistEpisode.lastAddDeleteTime)) {
            cloudPlaylistEpisode.lastUpdated = cloudPlaylistEpisode.lastAddDeleteTime;
        }

        return cloudPlaylistEpisode;
    }

    // Create a soft-deleted CloudPlaylistEpisode from the metadata needed to identify the episode
    public static CloudPlaylistEpisode deleted(@NonNull String playlistId, @NonNull String episodeId, long timeMs) {
        CloudPlaylistEpisode cloudPlaylistEpisode = new CloudPlaylistEpisode();
        cloudPlaylistEpisode.playlistId = playlistId;
        cloudPlaylistEpisode.episodeId = episodeId;
        // Only the add/delete time is set; lastUpdated, episodeOrder, lastOrderUpdateTime and
        // episode stay unset, so isValid returns false for this record.
        cloudPlaylistEpisode.lastAddDeleteTime = timeMs;
        cloudPlaylistEpisode.isDeleted = true;
        return cloudPlaylistEpisode;
    }

    /**
     * Replaces episode and feedUrl with the snapshot's metadata, read from the same fields as
     * fromSnapshot, and leaves the sync fields untouched. There is no try block here, so a
     * wrong-typed field throws to the caller.
     */
    public void fillEpisodeData(@NonNull DocumentSnapshot documentSnapshot) {
        // The new Episode takes its id from episodeId, so the ids must be set before this call;
        // otherwise the method only logs.
        if (TextUtils.isEmpty(episodeId)) {
            DebugLogger.error("PodcastGuru", "fillEpisodeDataV2 called when episodeId is empty - this is an error!");
            return;
        }
        feedUrl = documentSnapshot.getString("feedUrl");

        episode = new Episode();
        episode.setEpisodeId(episodeId);
        episode.setPodcastId(documentSnapshot.getString("podcastId"));
        episode.setCollectionName(documentSnapshot.getString("collectionName"));
        episode.setAlbumArtUrl(documentSnapshot.getString("trackArtUri"));
        Long bitRate = documentSnapshot.getLong("bitRate");
        episode.setBitRate( bitRate == null ? 0 : bitRate.intValue());
        episode.setAuthorNode(documentSnapshot.getString("authorNode"));
        episode.setTitle(documentSnapshot.getString("title"));
        episode.setLink(documentSnapshot.getString("link"));
        episode.setComments(documentSnapshot.getString("comments"));
        episode.setPublishDate(documentSnapshot.getDate("pubDate"));
        episode.setGuid(documentSnapshot.getString("guid"));
        episode.setDescription(documentSnapshot.getString("description"));


        String mediaUrl = documentSnapshot.getString("mediaUrl");
        Long mediaSize = documentSnapshot.getLong("mediaSize");
        String mediaType = documentSnapshot.getString("mediaType");
        episode.setMediaFile(new MediaFile(mediaUrl, mediaType, mediaSize == null? 0 : mediaSize.longValue()));


        episode.setItunesSummary(documentSnapshot.getString("itunesSummary"));
        episode.setCategory(documentSnapshot.getString("category"));
        Long itunesDuration = documentSnapshot.getLong("itunesDuration");
        episode.setItunesDurationMillis(itunesDuration == null ? 0 : itunesDuration);

        episode.setItunesImage(documentSnapshot.getString("itunesImage"));
    }

    /**
     * Only the two ids and lastUpdated are checked; isDeleted and episode may be absent.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(playlistId) && !TextUtils.isEmpty(episodeId) && lastUpdated != null;
    }
}
