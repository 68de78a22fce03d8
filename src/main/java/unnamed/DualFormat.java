package unnamed;

import java.text.Format;

/**
 * A Format that holds a primary and a secondary format.
 */
public abstract class DualFormat extends Format {
    /**
     * The primary format.
     */
    public LocaleStyleHolder primary;
    /**
     * The secondary format.
     */
    public LocaleStyleHolder secondary;

    /**
     * Returns the format for the requested part.
     *
     * @param expPart the requested part.
     * @return the secondary format for {@link LocaleStyleHolder#SECONDARY}, else the primary one.
     */
    public final LocaleStyleHolder getFormatFor(LocaleStyleHolder.Part expPart) {
        // Identity comparison; any other part, including null, returns the primary format.
        return expPart == LocaleStyleHolder.SECONDARY ? secondary : primary;
    }

    /**
     * Sets the primary and secondary formats to the values given. Both must be null or both
     * non-null.
     *
     * @param newPrimary   the new primary format.
     * @param newSecondary the new secondary format.
     */
    public final void setFormats(LocaleStyleHolder newPrimary, LocaleStyleHolder newSecondary) {
        // Either both null or both set; on a mismatch neither field changes and
        // FormatErrors.mismatch() is called.
        if ((newPrimary == null) == (newSecondary == null)) {
            primary = newPrimary;
            secondary = newSecondary;
        } else {
            FormatErrors.mismatch();
        }
    }
}
