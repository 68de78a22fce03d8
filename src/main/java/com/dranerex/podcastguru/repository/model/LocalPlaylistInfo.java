/*
 * Extends PlaylistInfo with three immutable extras: an auto-download flag and a start and an end
 * time in milliseconds, all set once in the constructor.
 */
package com.dranerex.podcastguru.repository.model;

import com.dranerex.podcastguru.playlist.model.PlaylistInfo;

import java.util.Date;

public class LocalPlaylistInfo extends PlaylistInfo {

    public final boolean autoDownload;
    public final long startMillis;
    public final long endMillis;

    public LocalPlaylistInfo(String id,
                             String type,
                             String title,
                             Date dateCreated,
                             boolean deleteOnRemove,
                             boolean autoDownload,
                             long startMillis,
                             long endMillis) {
        // The base fields go up unchanged. The millisecond values are stored as given, with no
        // ordering or range check between start and end.
        super(id, type, title, dateCreated, deleteOnRemove);
        this.autoDownload = autoDownload;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public long getStartMillis() {
        return startMillis;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

}
