/*
 * Immutable playlist header read from a Firestore document. fromSnapshot maps the document fields
 * and defaults missing flags and times, and isValid decides whether the record carries enough
 * data.
 */
package unnamed;

/** A playlist's header (name, dates, current episode, flags) as exchanged with the cloud. */
public final class PlaylistRecord {
    private final String id;
    private final String name;
    /**
     * Boxed so that a missing creation time stays null.
     */
    private final Long creationDate;
    private final String currentEpisodeId;
    private final boolean smart;
    private final boolean deleted;
    private final long lastUpdateTime;

    public PlaylistRecord(String id, String name, Long creationDate, String currentEpisodeId, boolean smart,
                          boolean deleted, long lastUpdateTime) {
        this.id = id;
        this.name = name;
        this.creationDate = creationDate;
        this.currentEpisodeId = currentEpisodeId;
        this.smart = smart;
        this.deleted = deleted;
        this.lastUpdateTime = lastUpdateTime;
    }

    /** Reads a playlist header document as PlaylistSyncer writes it. */
    public static PlaylistRecord fromSnapshot(com.google.firebase.firestore.DocumentSnapshot doc, boolean smart) {
        // getLong returns null when the field is absent. That null is turned into 0 below.
        Long lastUpdateTime = doc.getLong("lastUpdateTime");
        // The smart flag comes from the caller, not the document. A missing or null isDeleted
        // reads as false.
        return new PlaylistRecord(doc.getString("playlistId"), doc.getString("playlistName"), doc.getLong("creationTime"),
                doc.getString("currentEpisodeId"), smart, Boolean.TRUE.equals(doc.getBoolean("isDeleted")),
                lastUpdateTime == null ? 0 : lastUpdateTime);
    }

    public boolean isValid() {
        // Needs a non-empty id, plus a name unless the record is deleted. A deleted header with id
        // "a" and no name is still valid.
        return id != null && !id.isEmpty() && (deleted || name != null);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public String getCurrentEpisodeId() {
        return currentEpisodeId;
    }

    public boolean isSmart() {
        return smart;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
