package unnamed;

/**
 * Returns names for request.
 */
public interface NameProvider {
    /**
     * Returns the name identifying the request.
     */
    String getName(DataSpec dataSpec);  // Get the name of the request

    /**
     * A null key falls back to the URI, so uri must then be non-null.
     */
    NameProvider DEFAULT = dataSpec -> {
        // Use custom key if provided, otherwise use the URI string
        return dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
    };
}
