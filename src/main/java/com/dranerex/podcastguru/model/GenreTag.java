/*
 * Pairs a tag type with a genre name and compares tags by type and by the name lowercased under
 * Locale.ROOT, so hashCode and equals agree on case-insensitive matches.
 */
package com.dranerex.podcastguru.model;

import java.util.Locale;
import java.util.Objects;

public class GenreTag {
    private final TagType mTagType;
    private final String mGenreName;

    public GenreTag(TagType tagType, String genreName) {
        mTagType = tagType;
        mGenreName = genreName;
    }

    public String getGenreName() {
        return mGenreName;
    }

    public String getNormalizedGenreName() {
        return mGenreName != null ? mGenreName.toLowerCase(Locale.ROOT) : null;
    }

    public TagType getTagType() {
        return mTagType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTagType, getNormalizedGenreName());
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        GenreTag genreTag = (GenreTag) o;
        // A null name equals only another null name of the same type; for example, CUSTOM "Rock"
        // equals CUSTOM "rock" but not ALL "rock".
        return mTagType == genreTag.mTagType && Objects.equals(getNormalizedGenreName(), genreTag.getNormalizedGenreName());
    }

    public enum TagType {
        ALL,
        CUSTOM,
        UNCATEGORIZED
    }
}
