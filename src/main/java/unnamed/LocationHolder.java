/*
 * Mutable int holder that hands itself to either of two visitor types, and each visitor call
 * returns that visitor's int result.
 */
package unnamed;

public final class LocationHolder implements ValueHolder {
    public int location;

    public final void setValue(int value) {
        this.location = value;
    }

    public final int applyToVisitor(ValueVisitor visitor) {
        return visitor.visitLocation(this);
    }

    public final int applyToOtherVisitor(OtherVisitor visitor) {
        return visitor.visitLocation(this);
    }

    public LocationHolder(int location) {
        this.location = location;
    }

    @Override
    public boolean hasValue() {
        // Integer.MIN_VALUE is the only value reported as absent, so it cannot be stored as a real
        // location.
        return this.location != Integer.MIN_VALUE;
    }

    public final int getValue() {
        return this.location;
    }

    @Override
    public String toString() {
        return super.toString() + "{ location = " + this.location + " }";
    }
}
