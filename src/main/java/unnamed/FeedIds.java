package unnamed;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import java.util.Locale;

/** Canonical ids of podcast feeds, the same for every spelling of one feed URL. */
public final class FeedIds {

    /**
     * Hex MD5 of the URL without scheme, trailing slashes and case, so "HTTPS://Feeds.example/a/" and
     * "http://feeds.example/a" give the same id. Null for a null URL.
     */
    public static String fromUrl(String feedUrl) {
        if (feedUrl == null) {
            return null;
        }
        String url = feedUrl.trim().toLowerCase(Locale.ROOT).replaceFirst("^https?://", "");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return new String(Hex.encodeHex(DigestUtils.md5(url)));
    }
}
