/*
 * Holds one playlist record read from a Firestore document and reports whether it carries enough
 * to use. Two factories fill the same fields from different document key sets, and the boxed
 * fields stay null where a key is absent; isDeleted and isLocal turn null into false, and isValid
 * checks the fields that must be present.
 */
package unnamed;

import android.text.TextUtils;

import com.google.firebase.firestore.DocumentSnapshot;

public class CloudPlaylist {
	public Boolean local;
	public String playlistId;
	public String playlistName;
	public String currentEpisodeId;
	public String originDeviceId;
	public Long lastUpdated;
	public Long creationTime;
	public Long lastContentUpdated;
	public Boolean isDeleted;

	/**
	 * Reads the key set that uses lastUpdateTime, lastInfoUpdateTime and lastUpdateOriginDevice,
	 * and keeps the caller's local flag. If a stored value has the wrong type, the getter throws,
	 * the error is logged, and the playlist is returned with only the fields assigned before that
	 * key.
	 */
	public static CloudPlaylist fromSnapshot(DocumentSnapshot snapshot, boolean local) {
		CloudPlaylist playlist = new CloudPlaylist();
		playlist.local = local;

		try {
			playlist.playlistId = snapshot.getString("playlistId");
			playlist.originDeviceId = snapshot.getString("lastUpdateOriginDevice");
			playlist.lastUpdated = snapshot.getLong("lastUpdateTime");
			playlist.lastContentUpdated = snapshot.getLong("lastInfoUpdateTime");
			playlist.isDeleted = snapshot.getBoolean("isDeleted");
			playlist.playlistName = snapshot.getString("playlistName");
			playlist.currentEpisodeId = snapshot.getString("currentEpisodeId");
			playlist.creationTime = snapshot.getLong("creationTime");
			return playlist;
		} catch (Exception e) {
			DebugLogger.error("PodcastGuru", "Wrong types while parsing a DocumentSnapshot for CloudPlaylist", e);
			return playlist;
		}
	}

	/**
	 * Works like the two-argument form but reads keys named after the fields themselves
	 * (lastUpdated, lastContentUpdated, originDeviceId) and always marks the result as not local.
	 */
	public static CloudPlaylist fromSnapshot(DocumentSnapshot snapshot) {
		CloudPlaylist playlist = new CloudPlaylist();
		playlist.local = false;

		try {
			playlist.playlistId = snapshot.getString("playlistId");
			playlist.originDeviceId = snapshot.getString("originDeviceId");
			playlist.lastUpdated = snapshot.getLong("lastUpdated");
			playlist.lastContentUpdated = snapshot.getLong("lastContentUpdated");
			playlist.isDeleted = snapshot.getBoolean("isDeleted");
			playlist.playlistName = snapshot.getString("playlistName");
			playlist.currentEpisodeId = snapshot.getString("currentEpisodeId");
			playlist.creationTime = snapshot.getLong("creationTime");
			return playlist;
		} catch (Exception e) {
			DebugLogger.error("PodcastGuru", "Wrong types while parsing a DocumentSnapshot for CloudPlaylist", e);
			return playlist;
		}
	}

	public Long getCreationTime() {
		return this.creationTime;
	}

	public String getCurrentEpisodeId() {
		return this.currentEpisodeId;
	}

	public Long getLastContentUpdated() {
		return this.lastContentUpdated;
	}

	public Long getLastUpdated() {
		return this.lastUpdated;
	}

	public String getOriginDeviceId() {
		return this.originDeviceId;
	}

	public String getPlaylistId() {
		return this.playlistId;
	}

	public String getPlaylistName() {
		return this.playlistName;
	}

	public boolean isDeleted() {
		Boolean deleted = this.isDeleted;
		return deleted == null ? false : deleted;
	}

	public boolean isLocal() {
		Boolean isLocal = this.local;
		return isLocal == null ? false : isLocal;
	}

	/**
	 * A playlist is usable only with a non-empty id and both update timestamps; name, creation
	 * time and the deletion flag may still be null.
	 */
	public boolean isValid() {
		boolean empty = TextUtils.isEmpty(this.playlistId);
		boolean valid = false;
		if (!empty && this.lastUpdated != null && this.lastContentUpdated != null) {
			valid = true;
		}

		return valid;
	}
}
