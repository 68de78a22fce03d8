/*
 * Wraps a single packed int, and equality, hashing and text form depend only on that int. The
 * static Impl methods do the same work on a raw int, and the instance methods delegate to them.
 */
package unnamed;

public final class PointerKeyboardModifiers {

    public final int packedValue;

    public PointerKeyboardModifiers(int i) {
        this.packedValue = i;
    }

    public static final PointerKeyboardModifiers create(int i) {
        return new PointerKeyboardModifiers(i);
    }

    /**
     * Returns its input unchanged; the raw int is the whole value.
     */
    public static int constructorImpl(int i) {
        return i;
    }

    /**
     * Matches only another wrapper with the same packed int; a bare Integer with that value is not
     * equal.
     */
    public static boolean equalsImpl(int i, Object obj) {
        return (obj instanceof PointerKeyboardModifiers) && i == ((PointerKeyboardModifiers) obj).getPackedValue();
    }

    public static int hashCodeImpl(int i) {
        return Integer.hashCode(i);
    }

    public static String toStringImpl(int i) {
        return "PointerKeyboardModifiers(packedValue=" + i + ')';
    }

    public boolean equals(Object obj) {
        return equalsImpl(this.packedValue, obj);
    }

    public final int getPackedValue() {
        return this.packedValue;
    }

    public int hashCode() {
        return hashCodeImpl(this.packedValue);
    }

    public String toString() {
        return toStringImpl(this.packedValue);
    }
}
