package unnamed;

import android.net.Uri;

/**
 * Read access to content metadata stored under string keys.
 */
public interface MetadataSource {

    /** Returns the value to which {@code key} is mapped, or {@code defaultValue} if unset. */
    long getLong(String key, long defaultValue);

    /**
     * Returns the value to which {@code key} is mapped, or {@code defaultValue} if unset.
     *
     * @param key The key of the value.
     * @param defaultValue The value to return if the key is not mapped.
     * @return The value as {@code String}.
     */
    String get(String key, String defaultValue);

    /** Gets the stored content length, or -1 if unknown. */
    static long getContentLength(MetadataSource contentMetadata) {
        // A missing length yields -1, so callers must treat negative values as unknown.
        return contentMetadata.getLong("exo_len", -1L);
    }

    /** Gets the stored redirect {@link Uri}, or null if none is stored. */
    static Uri getRedirectUri(MetadataSource contentMetadata) {
        // The redirect is stored as a string, and its absence maps to null rather than to an empty
        // Uri.
        String redirectUriString = contentMetadata.get("exo_redir", null);
        return redirectUriString == null ? null : Uri.parse(redirectUriString);
    }
}
