/*
 * Holds one packed color as a text foreground style whose brush is always null, so the style is
 * defined by the long alone. Equality, hashing, alpha and the printed form all go through
 * ColorValues on that long, so two styles are equal exactly when ColorValues treats their colors
 * as equal.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ColorStyle implements TextForegroundStyle {
    public final long colorValue;

    /**
     * Forwarding constructor with an extra marker parameter; it runs the same validation as the
     * one-argument form.
     */
    public ColorStyle(long j, DefaultConstructorMarker defaultConstructorMarker) {
        this(j);
    }

    public ColorStyle(long j) {
        this.colorValue = j;
        // reject the unspecified color value
        if (!(j != 16)) {
            Preconditions5.illegalArgument("ColorStyle value must be specified, use TextForegroundStyle.Unspecified instead.");
        }
    }

    @Override
    public long getValue() {
        return this.colorValue;
    }

    @Override
    public Brush getBrush() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorStyle)) {
            return false;
        }
        long j = this.colorValue;
        long j2 = ((ColorStyle) obj).colorValue;
        // Compares through ColorValues.equalsValue rather than raw ==, matching hashCode, which
        // also goes through ColorValues.
        if (!ColorValues.equalsValue(j, j2)) {
            return false;
        }
        return true;
    }

    @Override
    public float getAlpha() {
        return ColorValues.alpha(getValue());
    }

    @Override
    public int hashCode() {
        return ColorValues.hashCodeOf(this.colorValue);
    }

    @Override
    public String toString() {
        return "ColorStyle(value=" + ColorValues.toStringOf(this.colorValue) + ')';
    }
}
