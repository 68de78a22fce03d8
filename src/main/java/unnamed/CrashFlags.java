/*
 * Holds one flag as a key paired with a default of false, exposed as a static field and through a
 * shared instance.
 */
package unnamed;

import kotlin.Pair;
public final class CrashFlags {

    public static final CrashFlags instance = new CrashFlags();
    public static final Pair crashesRsaAvailability =
            new Pair("crashes_rsa_availability", Boolean.FALSE);

    public final Pair getCrashesRsaAvailability() {
        return crashesRsaAvailability;
    }

}
