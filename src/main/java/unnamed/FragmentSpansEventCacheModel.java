/*
 * Immutable record of a named span event, holding an id, a start time, a duration and an owning
 * fragment id, with equality, hashing and text form over all five fields.
 */
package unnamed;

public final class FragmentSpansEventCacheModel {

    public final long id;

    public final String name;


    public final long duration;

    public final long fragmentId;

    public final long startTime;

    /**
     * The parameter order puts startTime before duration, with fragmentId last, which differs from
     * the field declaration order.
     */
    public FragmentSpansEventCacheModel(long id, String name, long startTime, long duration, long fragmentId) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.duration = duration;
        this.fragmentId = fragmentId;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final String getName() {
        return this.name;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FragmentSpansEventCacheModel)) {
            return false;
        }
        FragmentSpansEventCacheModel fragmentSpansEventCacheModel = (FragmentSpansEventCacheModel) other;
        if (this.id != fragmentSpansEventCacheModel.id) {
            return false;
        }
        // The name is compared through EqualityUtils.areEqual, while the long fields use ==.
        if (!EqualityUtils.areEqual(this.name, fragmentSpansEventCacheModel.name) || this.startTime != fragmentSpansEventCacheModel.startTime || this.duration != fragmentSpansEventCacheModel.duration || this.fragmentId != fragmentSpansEventCacheModel.fragmentId) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int value = Long.hashCode(this.id);
        // hashCode needs a non-null name, since it calls name.hashCode() directly.
        int value2 = this.name.hashCode();
        int value3 = Long.hashCode(this.startTime);
        int value4 = Long.hashCode(this.duration);
        // Fields are combined with multiplier 31 in the order id, name, startTime, duration,
        // fragmentId; if every hash is 0 except fragmentId's, which is 1, the result is 1.
        return (((value * 31 + value2) * 31 + value3) * 31 + value4) * 31 + Long.hashCode(this.fragmentId);
    }

    public String toString() {
        String sb = "FragmentSpansEventCacheModel(id=" + this.id + ", name=" + this.name + ", startTime=" + this.startTime + ", duration=" + this.duration + ", fragmentId=" + this.fragmentId + ")";
        return sb;
    }
}
