/*
 * Closed float range from start to end. It is empty when start <= end is false, which covers start
 * > end and a NaN bound. All empty ranges are equal to one another and hash to -1, so they
 * collapse into one entry in hash sets.
 */
package unnamed;

public final class FloatRange implements ComparableRange {
    public final float start;
    public final float end;

    public FloatRange(float f, float f2) {
        this.start = f;
        this.end = f2;
    }

    @Override
    public Float getEndInclusive() {
        return Float.valueOf(this.end);
    }

    @Override
    public Float getStart() {
        return Float.valueOf(this.start);
    }

    public boolean lessOrEqual(float f, float f2) {
        return f <= f2;
    }

    @Override
    public boolean lessThanOrEquals(Comparable comparable, Comparable comparable2) {
        // Compares the values through Number.floatValue, so any numeric Comparable is accepted.
        return lessOrEqual(((Number) comparable).floatValue(), ((Number) comparable2).floatValue());
    }

    @Override
    public boolean isEmpty() {
        return !(this.start <= this.end);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FloatRange) {
            if (isEmpty() && ((FloatRange) obj).isEmpty()) {
                return true;
            }
            FloatRange floatRange = (FloatRange) obj;
            // Non-empty ranges are equal only when both start and end match under float ==.
            if (!(this.start == floatRange.start) || !(this.end == floatRange.end)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (Float.hashCode(this.start) * 31) + Float.hashCode(this.end);
    }

    @Override
    public String toString() {
        // Prints the bounds joined by two dots, for example 1.0..2.5.
        return this.start + ".." + this.end;
    }
}
