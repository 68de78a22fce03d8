/*
 * Metadata entry carrying one MP4 alternate-group number. Two entries are equal exactly when their
 * numbers match, and the number itself is the hash code.
 */
package unnamed;

public final class Mp4AlternateGroup implements Metadata.Entry {
    public final int groupId;

    public Mp4AlternateGroup(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mp4AlternateGroup)) {
            return false;
        }
        return this.groupId == ((Mp4AlternateGroup) obj).groupId;
    }

    @Override
    public int hashCode() {
        return this.groupId;
    }

    @Override
    public String toString() {
        return "Mp4AlternateGroup: " + this.groupId;
    }
}
