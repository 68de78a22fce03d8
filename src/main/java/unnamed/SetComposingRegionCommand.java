/*
 * Value object holding a composing region's start and end offsets, with equality and hashing on
 * both ints.
 */
package unnamed;

public final class SetComposingRegionCommand implements EditCommand {
    public final int start;
    public final int end;

    /**
     * The offsets are stored as given, without a range check, so start may be greater than end and
     * either may be negative.
     */
    public SetComposingRegionCommand(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof SetComposingRegionCommand)) return false;
        SetComposingRegionCommand other = (SetComposingRegionCommand) object;
        if (this.start != other.start) return false;
        if (this.end != other.end) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.start;
        // For example, start 2 and end 5 give 2*31+5 = 67.
        return result * 31 + this.end;
    }

    @Override
    public String toString() {
        return "SetComposingRegionCommand(start=" + this.start + ", end=" + this.end + ")";
    }
}
