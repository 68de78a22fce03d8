/*
 * Extends the playlist data with a position and a list of entry strings, and carries both across a
 * Parcel after the base fields. equals compares the base fields first, then position and entries;
 * toPlaylistInfo drops the extra data again.
 */
package com.dranerex.podcastguru.playlist.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

// a PlaylistInfo with an additional position and list of entries
public class ExtPlaylistInfo extends PlaylistInfo {

    public final int position;
    @NonNull
    public final List<String> entries;

    public ExtPlaylistInfo(PlaylistInfo playlistInfo, int position, List<String> entries) {
        // Copies id, type, title, date and enabled flag from the given playlist.
        super(playlistInfo);
        this.position = position;
        this.entries = entries;
    }

    public List<String> getEntries() {
        return entries;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the classes must match exactly, an ExtPlaylistInfo never equals a plain
        // PlaylistInfo with the same base fields; use toPlaylistInfo to compare them.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ExtPlaylistInfo that = (ExtPlaylistInfo) o;
        return position == that.position && Objects.equals(entries, that.entries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), position, entries);
    }

    public PlaylistInfo toPlaylistInfo() {
        return new PlaylistInfo(getId(), getType(), getTitle(), getDate(), isEnabled());
    }

    // writing to/reading from parcel

    public ExtPlaylistInfo(Parcel in) {
        super(in);
        position = in.readInt();
        entries = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then position, then entries; the Parcel constructor reads them in
        // this same order, so the two must change together.
        super.writeToParcel(dest, flags);
        dest.writeInt(position);
        dest.writeStringList(entries);
    }

    public static final Creator<ExtPlaylistInfo> CREATOR = new Creator<ExtPlaylistInfo>() {
        @Override
        public ExtPlaylistInfo createFromParcel(Parcel in) {
            return new ExtPlaylistInfo(in);
        }

        @Override
        public ExtPlaylistInfo[] newArray(int size) {
            return new ExtPlaylistInfo[size];
        }
    };
}
