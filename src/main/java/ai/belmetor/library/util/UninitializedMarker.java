package ai.belmetor.library.util;

/**
 * Stands in the cache of the SDK's lazy values until their first value is computed, so a computed
 * null can be told apart from no value yet.
 */
public final class UninitializedMarker {
    public static final UninitializedMarker VALUE = new UninitializedMarker();

    private UninitializedMarker() {
    }

    @Override
    public String toString() {
        return "UninitializedMarker";
    }
}
