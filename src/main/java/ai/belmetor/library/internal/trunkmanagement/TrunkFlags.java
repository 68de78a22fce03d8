/*
 * Exposes a constant flag through a singleton getter, and getPhoenixArch always returns true.
 */
package ai.belmetor.library.internal.trunkmanagement;

@SuppressWarnings("GrazieInspection")
public final class TrunkFlags {

    public static final TrunkFlags INSTANCE = new TrunkFlags();

    private TrunkFlags() {}

    /** Phoenix architecture guarded trunk flag. */
    private static final boolean phoenixArch = true;

    public final boolean getPhoenixArch() {
        return phoenixArch;
    }
}
