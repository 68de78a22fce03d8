package unnamed;

public final class CrashFlags {

    public static final CrashFlags instance = new CrashFlags();
    /**
     * One shared static pair keyed crashes_rsa_availability, constructed with Boolean.FALSE.
     */
    public static final FileJsonPair crashesRsaAvailability =
            new FileJsonPair("crashes_rsa_availability", Boolean.FALSE);

    public final FileJsonPair getCrashesRsaAvailability() {
        return crashesRsaAvailability;
    }

}
