/*
 * Holds a playlist's id, type, title, optional date and enabled flag, and can be copied, compared,
 * hashed and sent through a Parcel. id, date and enabled are fixed once built, while title and
 * type can be changed through setters. Special and editable status are decided from the id and
 * type using PlaylistModel.
 */
package com.dranerex.podcastguru.playlist.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Objects;

import unnamed.PlaylistModel;

// this class contains the bare-bone data of a playlist
public class PlaylistInfo implements Parcelable {

    // unique id of this playlist
    @NonNull
    public final String id;

    // the type of this playlist
    @NonNull
    public String type;

    // the title/name of this playlist
    @NonNull
    public String title;

    // date of this playlist, may be null
    @Nullable
    public final Date date;

    // whether this playlist is enabled
    public final boolean enabled;

    public PlaylistInfo(@NonNull String id, @NonNull String type, @NonNull String title, @Nullable Date date, boolean enabled) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.date = date;
        this.enabled = enabled;
    }

    /**
     * Copies field by field; the Date reference is shared with the source, not cloned.
     */
    public PlaylistInfo(@NonNull PlaylistInfo other) {
        this.id = other.id;
        this.type = other.type;
        this.title = other.title;
        this.date = other.date;
        this.enabled = other.enabled;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NonNull
    public String getType() {
        return type;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    public void setTitle(@NonNull String newTitle) {
        this.title = newTitle;
    }

    public void setType(@NonNull String newType) {
        this.type = newType;
    }

    public boolean isSpecial() {
        // Only the id is checked, via PlaylistModel.isSpecialName.
        return PlaylistModel.isSpecialName(id);
    }

    // autoplaylists and playlists with a reserved id are not editable
    public boolean isEditable() {
        // The type is checked first, so an Autoplaylist is never editable whatever its id; any
        // other type is editable unless its id is in the reserved set.
        if (Objects.equals(type, "Autoplaylist")) {
            return false;
        } else {
            return !PlaylistModel.RESERVED_NAMES.contains(id);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        PlaylistInfo that = (PlaylistInfo) object;
        // Compares all five fields, including the settable title and type, so renaming changes
        // both equality and hashCode.
        return enabled == that.enabled && Objects.equals(id, that.id) &&
                Objects.equals(type, that.type) && Objects.equals(title, that.title) && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, title, date, enabled);
    }

    // writing to/reading from a parcel

    public PlaylistInfo(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();

        // A date is written as its millisecond value with 0 standing for no date, and only a
        // positive value is turned back into a Date; e.g. a stored 0 reads back as null.
        long dateMls = in.readLong();
        if (dateMls > 0) {
            date = new Date(dateMls);
        } else {
            date = null;
        }

        // The enabled flag travels as one byte, 1 for true and 0 for false.
        enabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor: id, type, title, date millis,
        // enabled byte; ExtPlaylistInfo appends its own fields after these.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeLong(date != null ? date.getTime() : 0);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator<PlaylistInfo> CREATOR = new Creator<PlaylistInfo>() {
        @Override
        public PlaylistInfo createFromParcel(Parcel in) {
            return new PlaylistInfo(in);
        }

        @Override
        public PlaylistInfo[] newArray(int size) {
            return new PlaylistInfo[size];
        }
    };
}
