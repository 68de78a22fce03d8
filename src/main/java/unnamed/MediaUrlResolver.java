/*
 * Chooses where a track's audio is loaded from: a URL not starting with "http" is used as a local
 * path, an existing cache file is used unless this is a retry or the file is a media playlist, and
 * otherwise the network URL is used, with Basic credentials moved from the URL into a header.
 * After a 404 or a player error with extra code -1005, known redirect prefixes are stripped so the
 * inner URL is tried directly.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.HttpDataSource;

import com.dranerex.kitchensink.audio.AudioCache;
import com.dranerex.kitchensink.audio.MediaFile;
import com.dranerex.kitchensink.audio.MediaPlayerAudioPlayer;
import com.dranerex.kitchensink.audio.Track;

import java.util.HashMap;
import java.util.Map;

public abstract class MediaUrlResolver {
    public static PlaylistSnapshot resolveSource(Context ctx, Track t, MediaFile pl, PlaylistSnapshot lastSource, Exception lastError) {
        String uri = pl.getUrl();
        AudioCache cache = AudioCache.getInstance(ctx);
        // A call counts as a retry only when there was an error and the previous source reports
        // isExplicitOrAutoplay; retries skip the cache.
        boolean isRetry = (lastError != null) && (lastSource != null) && lastSource.isExplicitOrAutoplay();

        // startsWith("http") also matches "https" URLs.
        if (!uri.startsWith("http")) {
            // Local file
            DebugLogger.debug("MediaCore", "Loading offline version from: " + uri);
            return new PlaylistSnapshot(uri, null, true, false);

        } else if (!isRetry && !HlsMediaUtils.isMediaPlaylist(pl) && cache.getCacheFile(t).exists()) {
            // Loading cache of track
            DebugLogger.debug("MediaCore", "Loading cached version from: " + cache.getCacheFile(t));
            return new PlaylistSnapshot(cache.getCacheFile(t).getAbsolutePath(), null, false, true);

        } else {
            DebugLogger.debug("MediaCore", "Loading media from: " + uri);
            Map<String,String> headers = null;

            // Index 1 is used as the user, index 2 as the password (null sends an empty one) and
            // index 0 replaces uri; for example user u with no password encodes "u:".
            String[] granular = HttpUtils.extractCredentials(uri);
            if (!TextUtils.isEmpty(granular[1])) {
                String basicAuth =
                        Base64.encodeToString(
                                (granular[1] + ":" + (granular[2] != null ? granular[2] : "")).getBytes(),
                                Base64.NO_WRAP);
                DebugLogger.debug("MediaCore", "Adding credentials to player's HTTP request");
                headers = new HashMap<String,String>(1);
                headers.put("Authorization", "Basic " + basicAuth);
                uri = granular[0];
            }

            // Unwrapping runs on the URL after credentials are removed, and only after one of
            // these two error kinds.
            if (isHttpNotFound(lastError) || isCleartextBlocked(lastError)) {
                uri = unwrapRedirect(uri);
            }

            return new PlaylistSnapshot(uri, headers, false, false);
        }
    }

    public static boolean isHttpNotFound(Exception ex) {
        return ((ex instanceof PlaybackException) &&
                (ex.getCause() instanceof HttpDataSource.InvalidResponseCodeException) &&
                (((HttpDataSource.InvalidResponseCodeException) ex.getCause()).responseCode == 404));
    }

    public static boolean isCleartextBlocked(Exception ex) {
        return (ex instanceof MediaPlayerAudioPlayer.MediaPlayerException) &&
                (((MediaPlayerAudioPlayer.MediaPlayerException) ex).getExtra() == -1005);
    }

    public static String stripPrefix(String h, String p) {
        if (h.startsWith(p)) {
            // The search starts at the end of p, so h is cut up to and including the first slash
            // at or after that point; for example h "a.b/r/x.org/f" with p "a.b/r" gives
            // "x.org/f". With no such slash h is returned unchanged.
            int s = h.indexOf('/', p.length());
            if (s > 0) {
                h = h.substring(s + 1);
            }
        }
        return h;
    }

    // Strips known tracking redirect prefixes until none is left.
    public static String unwrapRedirect(String uri) {
        final String UNWRAP = "www.podtrac.com/pts/redirect";
        final String UNWRAP2 = "podtrac.com/pts/redirect";
        final String UNWRAP3 = "pdst.fm/e";
        final String UNWRAP4 = "chrt.fm/track/";

        String h, http;
        if (uri.startsWith(http="http://")) {
            h = uri.substring(http.length());
        } else if (uri.startsWith(http="https://")) {
            h = uri.substring(http.length());
        } else {
            return uri;
        }

        boolean hit = false;
        // Each pass tries all four prefixes, so nested redirects are peeled one after another; the
        // loop ends on the first pass that shortens nothing.
        while (true) {
            int l = h.length();
            h = stripPrefix(h, UNWRAP);
            h = stripPrefix(h, UNWRAP2);
            h = stripPrefix(h, UNWRAP3);
            h = stripPrefix(h, UNWRAP4);
            if (h.length() == l) break;
            hit = true;
        }
        // The URL is rebuilt with its original scheme only when something was stripped; otherwise
        // the input is returned as is.
        if (hit) {
            uri = http + h;
        }
        return uri;
    }
}
