package unnamed;

/**
 * Holds a canFocus value that must be written before it is read.
 */
public final class FocusState implements androidx.compose.ui.focus.f {
    /**
     * Static, so every user shares one value; null means it has not been written yet.
     */
    public static Boolean canFocusValue;
    public static final FocusState INSTANCE = new FocusState();

    @Override
    public boolean c() {
        // The value is read once into a local so the null check and the unboxing see the same
        // value.
        Boolean p = canFocusValue;
        if (p != null) {
            return (boolean) p;
        }

        String str = "canFocus is read before it is written";
        Check.throwIllegalStateAsVoid(str);
        SoftAssertions.unreachable();
        return false;
    }

    /**
     * Checks if canFocus is initialized
     */
    public final boolean hasCanFocusValue() {
        return canFocusValue != null;
    }

    /**
     * Clears the [canFocus] boolean, so it is no longer initialized.
     */
    public final void clearCanFocus() {
        // After this, c() fails until the value is written again.
        canFocusValue = null;
    }
}
