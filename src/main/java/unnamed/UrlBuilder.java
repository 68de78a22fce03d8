/*
 * Wraps Uri.Builder so query parameters can be chained onto a parsed base URL; putString and
 * putInt funnel into addParam.
 */
package unnamed;

import android.net.Uri;

/**
 * Builds a url from a base url and query parameters, encoding the values.
 */
public class UrlBuilder {
    private final Uri.Builder builder;

    public UrlBuilder(String baseUrl) {
        builder = Uri.parse(baseUrl).buildUpon();
    }

    public UrlBuilder addParam(String name, String value) {
        // Encodes name and value and appends them; a repeated name adds a second pair rather than
        // replacing the first.
        builder.appendQueryParameter(name, value);
        return this;
    }

    public UrlBuilder putString(String name, String value) {
        return addParam(name, value);
    }

    public UrlBuilder putInt(String name, int value) {
        return addParam(name, String.valueOf(value));
    }

    public String build() {
        return builder.build().toString();
    }
}
