/*
 * An immutable key of tag name and podcast id whose equals and hashCode use both fields, so it can
 * serve as a map key or set element.
 */
package unnamed;

import java.util.Objects;

/** Identifies one tag of one podcast: the lower-cased tag name and the podcast id. */
public final class PodcastTagKey {
    private final String tagNameLower;
    private final String itunesPodcastId;

    public PodcastTagKey(String tagNameLower, String itunesPodcastId) {
        this.tagNameLower = tagNameLower;
        this.itunesPodcastId = itunesPodcastId;
    }

    public String getTagNameLower() {
        return tagNameLower;
    }

    public String getItunesPodcastId() {
        return itunesPodcastId;
    }

    /**
     * Both fields must match by Objects.equals, so two null fields count as equal; the constructor
     * does not lower-case the name, so "Rock" and "rock" give different keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PodcastTagKey)) return false;
        PodcastTagKey other = (PodcastTagKey) o;
        return Objects.equals(tagNameLower, other.tagNameLower)
                && Objects.equals(itunesPodcastId, other.itunesPodcastId);
    }

    /**
     * Built from the same two fields as equals, so equal keys always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(tagNameLower, itunesPodcastId);
    }

    @Override
    public String toString() {
        return tagNameLower + "/" + itunesPodcastId;
    }
}
