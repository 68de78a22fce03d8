/*
 * Builds a URL-encoded query string by appending key-value pairs to an Android Uri builder.
 */
package ai.belmetor.library.networkv2.request;

import android.net.Uri;

public class QueryStringBuilder {
    private Uri.Builder uriBuilder = new Uri.Builder();

    public void addQueryParameter(String key, String value) {
        uriBuilder.appendQueryParameter(key, value);
    }

    /**
     * Private, so instances come only from create().
     */
    private QueryStringBuilder() {
    }

    public static QueryStringBuilder create() {
        return new QueryStringBuilder();
    }

    @Override
    public String toString() {
        return uriBuilder.toString();
    }
}
