package ai.belmetor.library.internal.storage.cache.dbv2;

/**
 * A value bound to one "?" placeholder of a where clause, with the same encrypted flag that the
 * column's values are written with through {@link IBGContentValues}.
 */
public final class IBGWhereArg {
    private final String value;
    private final boolean encrypted;

    public IBGWhereArg(String value, boolean encrypted) {
        this.value = value;
        this.encrypted = encrypted;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
