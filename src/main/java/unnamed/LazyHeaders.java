/*
 * Keeps HTTP header names mapped to lists of HeaderFactory values and, when first asked, flattens
 * each list into one comma-joined string per name. Builder starts from a shared, unmodifiable
 * default map that holds at most a sanitized User-Agent, and build wraps whatever map the builder
 * holds. getHeaders computes the flattened map once under double-checked locking and caches it, so
 * later calls return that same unmodifiable map. Equality, hashing and toString use only the
 * factory map, never the cached strings.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LazyHeaders implements Headers {

    public final Map headers;
    /**
     * Null until the first getHeaders call; volatile so a map written inside the lock is seen
     * fully by threads that read it without taking the lock.
     */
    public volatile Map combinedHeaders;

    public static final class Builder {

        public static final String DEFAULT_USER_AGENT = getSanitizedUserAgent();
        public static final Map DEFAULT_HEADERS;
        public boolean shared = true;
        public Map headers = DEFAULT_HEADERS;
        public boolean usesDefaultUserAgent = true;

        static {
            HashMap hashMap = new HashMap(2);
            // When http.agent is missing or empty no User-Agent entry is added, so DEFAULT_HEADERS
            // is then an empty map.
            if (!TextUtils.isEmpty(DEFAULT_USER_AGENT)) {
                hashMap.put("User-Agent", Collections.singletonList(new StringHeaderFactory(DEFAULT_USER_AGENT)));
            }
            DEFAULT_HEADERS = Collections.unmodifiableMap(hashMap);
        }

        // Replaces control and non-ASCII characters of the system user agent with '?'.
        public static String getSanitizedUserAgent() {
            String str = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(str)) {
                int length = str.length();
                StringBuilder sb = new StringBuilder(str.length());
                for (int i = 0; i < length; i++) {
                    char cCharAt = str.charAt(i);
                    // A tab is kept, while character 127 and everything above it, such as an
                    // accented letter, becomes '?'.
                    sb.append((cCharAt <= 31 && cCharAt != '\t') || cCharAt >= 127 ? '?' : cCharAt);
                }
                return sb.toString();
            }
            // A null or empty property is returned as it is.
            return str;
        }

        public LazyHeaders build() {
            this.shared = true;
            return new LazyHeaders(this.headers);
        }
    }

    public static final class StringHeaderFactory implements HeaderFactory {

        public final String value;

        public StringHeaderFactory(String str) {
            this.value = str;
        }

        @Override
        public String buildHeader() {
            return this.value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof StringHeaderFactory) {
                return this.value.equals(((StringHeaderFactory) obj).value);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.value.hashCode();
        }

        @Override
        public String toString() {
            return "StringHeaderFactory{value='" + this.value + "'}";
        }
    }

    public LazyHeaders(Map map) {
        this.headers = Collections.unmodifiableMap(map);
    }

    /**
     * Calls buildHeader on each factory in order and skips null or empty results; for values "a",
     * "", "b" the result is "a,b".
     */
    public final String a(List<HeaderFactory> list) {
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String strBuildHeader = list.get(i).buildHeader();
            if (!TextUtils.isEmpty(strBuildHeader)) {
                sb.append(strBuildHeader);
                if (i != list.size() - 1) {
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }

    /**
     * Maps each header name to its joined value, leaving out names whose joined value is empty.
     */
    public final Map b() {
        HashMap map = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
            String strA = a((List) entry.getValue());
            if (!TextUtils.isEmpty(strA)) {
                map.put((String) entry.getKey(), strA);
            }
        }
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LazyHeaders) {
            return this.headers.equals(((LazyHeaders) obj).headers);
        }
        return false;
    }

    @Override
    public Map<String, String> getHeaders() {
        if (this.combinedHeaders == null) {
            synchronized (this) {
                // Checked again inside the lock so two threads that both pass the first check
                // build the map only once.
                if (this.combinedHeaders == null) {
                    Map mapUnmodifiableMap = Collections.unmodifiableMap(b());
                    this.combinedHeaders = mapUnmodifiableMap;
                    return mapUnmodifiableMap;
                }
            }
        }
        return this.combinedHeaders;
    }

    @Override
    public int hashCode() {
        return this.headers.hashCode();
    }

    @Override
    public String toString() {
        return "LazyHeaders{headers=" + this.headers + "}";
    }
}
