/*
 * Describes a genre filter entry as a FilterKind plus an optional GenreTag, with shared constants
 * for the all, uncategorized, edit-tags and add-tag entries. Only entries of kind tag report a tag
 * type, so isAll and isUncategorized are false for the edit and add entries. Equality and hashing
 * combine kind and tag, so a newly built filter with the same contents matches a constant.
 */
package com.dranerex.podcastguru.model;

import java.util.Objects;

import unnamed.FilterKind;

public class GenreFilter {

    public static final GenreFilter ALL =
            new GenreFilter(FilterKind.tag, new GenreTag(GenreTag.TagType.ALL, null));
    public static final GenreFilter EDIT_TAGS =
            new GenreFilter(FilterKind.editTags, null);

    public static final GenreFilter ADD_TAG =
            new GenreFilter(FilterKind.addNewTag, null);


    public static final GenreFilter UNCATEGORIZED =
            new GenreFilter(FilterKind.tag, new GenreTag(GenreTag.TagType.UNCATEGORIZED, null));

    public final FilterKind kind;
    public final GenreTag genreTag;

    public GenreFilter(FilterKind kind, GenreTag genreTag) {
        this.kind = kind;
        this.genreTag = genreTag;
    }

    public static GenreFilter forCustomTag(String tagName) {
        return new GenreFilter(FilterKind.tag, new GenreTag(GenreTag.TagType.CUSTOM, tagName));
    }

    public FilterKind getKind() {
        return kind;
    }

    public GenreTag getGenreTag() {
        return genreTag;
    }

    public String getTagName() {
        // Null for EDIT_TAGS and ADD_TAG, which are built without a tag.
        return (genreTag != null) ? genreTag.getGenreName() : null;
    }

    public String getLabel() {
        if (genreTag != null) {
            return genreTag.getNormalizedGenreName();
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GenreFilter other = (GenreFilter) o;
        // Kind and tag must both match; GenreTag equality decides the tag part, and two null tags
        // count as equal.
        return (Objects.equals(genreTag, other.genreTag) && kind == other.kind);
    }

    public GenreTag.TagType getTagType() {
        // Checks the kind as well as the tag, so a non-tag kind yields null whatever tag it holds.
        if (kind == FilterKind.tag && genreTag != null) {
            return genreTag.getTagType();
        } else {
            return null;
        }
    }

    public boolean isAll() {
        return getTagType() == GenreTag.TagType.ALL;
    }

    public boolean isUncategorized() {
        return getTagType() == GenreTag.TagType.UNCATEGORIZED;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal filters hash alike.
        return Objects.hash(genreTag, kind);
    }
}
