/*
 * createVersion builds a new VersionNumber from 2, 2 and 21 on every call.
 */
package unnamed;

public final class VersionConstants {
    public static final VersionConstants INSTANCE = new VersionConstants();

    public static final VersionNumber createVersion() {
        return new VersionNumber(2, 2, 21);
    }
}
