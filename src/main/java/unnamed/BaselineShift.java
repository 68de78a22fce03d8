/*
 * Represents a baseline shift as one immutable float multiplier, with three presets of 0.5, -0.5
 * and 0 passed through checkValue, which returns its argument unchanged. Instance equals, hashCode
 * and toString forward the multiplier to static helpers, so a raw float can be compared, hashed or
 * printed the same way without building an object.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BaselineShift {
	public final float multiplier;
	
	/**
	 * The presets are plain floats, not BaselineShift objects; wrap one with of() when an object
	 * is needed.
	 */
	public static final float Superscript = checkValue(0.5f);
	public static final float Subscript = checkValue(-0.5f);
	public static final float Normal = checkValue(0f);
	
	public static final class Companion{
		public Companion() {
		}
		
		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
	public static final Companion Companion = new Companion(null);
	
	public BaselineShift(float multiplier) {
		this.multiplier = multiplier;
	}
	
	public static final BaselineShift of(float multiplier) {
		BaselineShift baselineShift = new BaselineShift(multiplier);
		return baselineShift;
	}
	
	public static float checkValue(float value) {
		return value;
	}
	
	public static boolean equalsImpl(
		final float value,
		final Object argument) {
		if (!(argument instanceof BaselineShift)) {
			return false;
		}
		// Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, so equalsImpl(0f,
		// of(-0f)) is false.
		if (Float.compare(value, ((BaselineShift) argument).getMultiplier()) != 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Float.hashCode agrees with the Float.compare test above, so equal shifts always hash alike.
	 */
	public static int hashCodeImpl(final float value) {
		return Float.hashCode(value);
	}
	
	public static String toStringImpl(final float value) {
		return "BaselineShift(multiplier=" + value + ')';
	}
	
	public final float getMultiplier() {
		return multiplier;
	}
	
	public boolean equals(final Object other) {
		return equalsImpl(this.multiplier, other);
	}
	
	public int hashCode() {
		return hashCodeImpl(this.multiplier);
	}
	
	public String toString() {
		return toStringImpl(this.multiplier);
	}
	
}
