package unnamed;

public abstract class ValueMapper {

    /**
     * Maps a packed long to a {@link w15}.
     */
    public static final w15 fromLong(long value) {
        // Delegates straight to ok7.a without changing the value.
        return ok7.a(value);
    }

}
