/*
 * Passes a media type through unchanged. No instances can be created.
 */
package unnamed;

public final class MediaRequestBuilder {
    private MediaRequestBuilder() {
    }

    public static PickMediaContract.MediaType build(PickMediaContract.MediaType mediaType) {
        return mediaType;
    }
}
