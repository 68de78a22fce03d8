package unnamed;

import java.util.Locale;

/** Normalizes a feed URL written without scheme: host in lower case, default port dropped. */
public final class UrlNormalizer {
    public static final int options = 0;

    public static String normalize(int options, String url) {
        int slash = url.indexOf('/');
        String host = (slash < 0 ? url : url.substring(0, slash)).toLowerCase(Locale.ROOT);
        if (host.endsWith(":80") || host.endsWith(":443")) {
            host = host.substring(0, host.lastIndexOf(':'));
        }
        return slash < 0 ? host : host + url.substring(slash);
    }
}
