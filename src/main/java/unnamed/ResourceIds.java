/*
 * Holds one public integer resource-id constant for a placeholder.
 */
package unnamed;

public abstract class ResourceIds {
    public static final int placeholderResId = 2131231151;
}
