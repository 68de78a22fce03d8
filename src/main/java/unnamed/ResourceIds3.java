/*
 * Holds three fixed integer resource ids that a static initializer assigns once.
 */
package unnamed;

/** Resource ids. */
public abstract class ResourceIds3 {
    public static final int ID_PRIMARY;
    public static final int ID_SECONDARY;
    public static final int ID_TERTIARY;

    static {
        ID_PRIMARY = 2131689478;
        ID_SECONDARY = 2131689479;
        ID_TERTIARY = 2131689480;
    }
}
