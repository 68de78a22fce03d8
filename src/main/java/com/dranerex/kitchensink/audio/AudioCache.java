package com.dranerex.kitchensink.audio;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

import unnamed.MediaUrlResolver;
import unnamed.HlsMediaUtils;
import unnamed.AndroidUtils;
import unnamed.DebugLogger;
import unnamed.HttpUtils;

/**
 * Handle caching of audio files. Only one download is allowed at any given time.
 */
public class AudioCache {
    private static final String FILE_NAME_PREFIX = "pgc_";
    private static final String TMP_FILE_PREFIX = "tmp";

    /**
     * Created lazily by getInstance.
     */
    public static AudioCache instance = null;

    /**
     * Maps each GUID of an enqueued track to an unused 0. The entry stays from enqueueCache until
     * cacheTrack or the wifi check removes it.
     */
    public final Map<String, Integer> pendingDownloads = new ConcurrentHashMap<>();
    public final ThreadPoolExecutor downloadExecutor;
    public final Context appContext;

    public AudioCache(Context ctx) {
        // With an unbounded queue, ThreadPoolExecutor never grows past its core size, so at most
        // one task runs at a time.
        this.downloadExecutor = new ThreadPoolExecutor(1, 2, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Only the application context is kept, so the singleton holds no Activity.
        this.appContext = ctx.getApplicationContext();
        // Let idle core threads time out
        downloadExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Get the total number of bytes we used for caching.
     *
     * @param ctx            The context
     * @param ignoreThisFile Don't count this file against us (may be null)
     */
    public static long getCachedBytes(Context ctx, File ignoreThisFile) {
        // Counts files named "pgc…" (which covers "pgc_") or "tmp…". Returns 0 when the directory
        // can't be listed.
        long cacheSize = 0;

        File cacheDir = ctx.getCacheDir();

        File[] files = cacheDir.listFiles();
        if (files == null) {
            return 0;
        }

        for (File f : files) {
            if (f.isFile() &&
                    (f.getName().startsWith("pgc") || f.getName().startsWith(TMP_FILE_PREFIX)) &&
                    ((ignoreThisFile == null) || !f.getAbsolutePath().equals(ignoreThisFile.getAbsolutePath()))) {
                cacheSize += f.length();
            }
        }

        return cacheSize;
    }

    /**
     * Delete cache files that are older than maxAge days. Ignore ignoreThisFile.
     */
    public static void deleteOldFiles(Context ctx, File ignoreThisFile, int maxAge) {
        File cacheDir = ctx.getCacheDir();

        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            if (f.isFile() && (f.getName().startsWith("pgc") || f.getName().startsWith(TMP_FILE_PREFIX))) {
                // Example: maxAge 3 is 259,200,000 ms. A file with a future timestamp has a
                // negative age and is kept.
                if (((System.currentTimeMillis() - f.lastModified()) > TimeUnit.DAYS.toMillis(maxAge)) &&
                        ((ignoreThisFile == null) || !f.getAbsolutePath().equals(ignoreThisFile.getAbsolutePath()))) {
                    FileUtils.deleteQuietly(f);
                }
            }
        }
    }

    public static File cacheFileFor(Context ctx, Track mediaDesc) {
        // The name uses the GUID's hashCode, e.g. "a" gives "pgc_97". Negative hashes keep their
        // minus sign, and GUIDs with equal hashes share one file.
        return new File(ctx.getCacheDir().getPath() + "/" + FILE_NAME_PREFIX + mediaDesc.getGuid().hashCode());
    }

    /**
     * Synchronized so concurrent first calls create a single instance; ctx is used only on that
     * first call.
     */
    public static synchronized AudioCache getInstance(Context ctx) {
        if (instance == null) {
            instance = new AudioCache(ctx);
        }

        return instance;
    }

    // Guess from the MIME type and the file path whether this is a video.
    public static boolean isVideoFile(MediaFile download) {
        if (download == null) {
            return false;
        }

        // An .m3u8 URL counts as video even without a video MIME type.
        return isVideoMimeType(download.getMimeType()) || HlsMediaUtils.hasM3u8Extension(download.getUrl());
    }

    public static boolean isVideoMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        // The "video" prefix match ignores case, e.g. "Video/MP4" is true.
        return mimeType.toLowerCase(Locale.ROOT).startsWith("video") || HlsMediaUtils.isHlsMimeType(mimeType);
    }

    /**
     * Download and cache the given track synchronously. This method will take a long time
     * to return! It should also not be called on the main thread.
     */
    public final void cacheTrack(Track track) {
        if (track == null) {
            return;
        }

        String audioFileURL = track.getMediaFor(appContext, Track.TrackSource.DOWNLOAD).getUrl();
        DebugLogger.d("RBAKitchenSink", "started caching: " + audioFileURL);
        File cacheFile = getCacheFile(track);
        // Prune stale files, but spare the file this track is about to use.
        deleteOldFiles(appContext, cacheFile, 3);

        // Already cached: the pending entry is still cleared.
        if (cacheFile.exists()) {
            pendingDownloads.remove(track.getGuid());
            return;
        }

        // Don't download on wifi behind a captive portal
        if (AndroidUtils.isWifiConnected(appContext) && !HttpUtils.hasNoCaptivePortal(appContext)) {
            DebugLogger.d("RBAKitchenSink", "Not caching " + audioFileURL + " because a captive portal is detected");
            pendingDownloads.remove(track.getGuid());
            return;
        }

        // Index 0 is the URL that gets requested; credentials are used only when index 1 is
        // non-empty.
        String[] urlAndCredentials = HttpUtils.extractCredentials(audioFileURL);
        String username = null;
        String password = null;
        if (!TextUtils.isEmpty(urlAndCredentials[1])) {
            username = urlAndCredentials[1];
            password = urlAndCredentials[2];
        }
        OkHttpClient httpClient = HttpUtils.getAuthenticatedClient(appContext, username, password);

        int statusCode = downloadToFile(httpClient, track, urlAndCredentials[0], cacheFile);
        // Only a 404 triggers the single retry, and the retry's status is ignored.
        if (statusCode == 404) {
            // On a 404, retry once with the resolved URL if it differs from the original.
            String finalURL = MediaUrlResolver.unwrapRedirect(urlAndCredentials[0]);
            if (!finalURL.equals(urlAndCredentials[0])) {
                downloadToFile(httpClient, track, finalURL, cacheFile);
            }
        }
        // Cleared whatever the outcome, so the track can be enqueued again.
        pendingDownloads.remove(track.getGuid());
    }

    /**
     * Returns the HTTP code on success or on a non-2xx reply. Returns -1 for a null body, an
     * unacceptable Content-type, a size mismatch or any exception.
     */
    public final int downloadToFile(OkHttpClient httpClient, Track track, String audioURL, File cacheFile) {
        InputStream in = null;
        OutputStream out = null;
        Response response = null;
        File tmpFile = null;
        int status = -1;

        try {
            Request r = new Request.Builder().url(audioURL).build();
            response = FirebasePerfOkHttpClient.execute(httpClient.newCall(r));
            if (!response.isSuccessful()) {
                DebugLogger.e("RBAKitchenSink", "Fetch failure for: " + audioURL + " received " +
                        response.code());
                return response.code();
            }
            if (response.body() == null) {
                DebugLogger.e("RBAKitchenSink", "Can't cache file: response body is null");
                return -1;
            }
            String contentType = response.header("Content-type");
            if (!isAudioContentType(contentType)) {
                DebugLogger.w("RBAKitchenSink", "HTTP response for cached file contains bad Content-type: " + contentType);
                return -1;
            }
            // OkHttp reports -1 when the length is unknown; the size check below is then skipped.
            long expectedBytes = response.body().contentLength();
            in = new BufferedInputStream(response.body().byteStream());
            // Data goes to a temp file first, so a partial download never appears under the cache
            // name. isCached checks existence alone.
            tmpFile = File.createTempFile(TMP_FILE_PREFIX, "", appContext.getCacheDir());
            out = new FileOutputStream(tmpFile);
            long bytesRead = 0;
            byte[] buffer = new byte[1024];
            int chunkSize;
            while ((chunkSize = in.read(buffer)) != -1) {
                out.write(buffer, 0, chunkSize);
                bytesRead += chunkSize;
            }
            out.flush();
            out.close();
            // Example: a header of 5000 bytes with 4800 read deletes the temp file and returns -1.
            if (expectedBytes > 0 && (expectedBytes != bytesRead)) {
                DebugLogger.d("RBAKitchenSink", "Downloaded: " + bytesRead + " bytes, Expected: " + expectedBytes + " bytes");
                DebugLogger.e("RBAKitchenSink", "Cache/download error: wrong number of bytes downloaded");
                if (!tmpFile.delete()) {
                    DebugLogger.e("RBAKitchenSink", "Error removing tmp file: " + tmpFile.getCanonicalPath());
                }
                return -1;
            }
            // Commons IO refuses to overwrite an existing destination; the exception lands in the
            // catch and the status stays -1.
            FileUtils.moveFile(tmpFile, cacheFile);
            DebugLogger.d("DEBUGDEBUG", "finished caching: " + audioURL);
            DebugLogger.d("DEBUGDEBUG", "finished caching: " + cacheFile.exists());

            // Set only after the move, so success means the cache file is in place.
            status = response.code();
        } catch (Exception ex) {
            DebugLogger.d("RBAKitchenSink", "Caught Exception while downloading: " + audioURL, ex);
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if ((response != null) && (response.body() != null)) {
                    response.body().close();
                }
            } catch (IOException ex) {
                DebugLogger.e("RBAKitchenSink", "Caught Exception", ex);
            }
            FileUtils.deleteQuietly(tmpFile);
        }

        return status;
    }

    /**
     * Check if the given track is already in our cache. If it is not, then enqueue it
     * so a background thread will fetch it soon.
     *
     * @param track      The track to cache if necessary
     * @param wifiOnly   True to skip caching when not on wifi
     * @return True if this track was enqueued, false otherwise.
     */
    public boolean enqueueCache(final Track track, final boolean wifiOnly) {
        if (track == null) {
            return false;
        }

        MediaFile downloadFile = track.getMediaFor(appContext, Track.TrackSource.DOWNLOAD);
        MediaFile streamingFile = track.getMediaFor(appContext, Track.TrackSource.STREAMING);
        // Videos are not cached.
        if (isVideoFile(downloadFile) || isVideoFile(streamingFile)) {
            return false;
        }

        // putIfAbsent is atomic, so concurrent calls enqueue a GUID only once.
        if (pendingDownloads.putIfAbsent(track.getGuid(), 0) != null) {
            return false;  // already enqueued
        }

        downloadExecutor.execute(() -> {
            // Wifi is checked when the task runs, not when it was queued, because it may wait
            // behind other downloads.
            if (wifiOnly && !AndroidUtils.isWifiConnected(appContext)) {
                pendingDownloads.remove(track.getGuid());
                DebugLogger.d("RBAKitchenSink", "Not caching " + track.getMediaFor(appContext, Track.TrackSource.DOWNLOAD).getUrl() + " because we are not on wifi");
                return;
            }
            cacheTrack(track);
        });
        // True means queued, not cached.
        return true;
    }

    // Delete cache files > 3 days old
    public void clearOldFiles() {
        // Runs on the download executor, so deletion never overlaps a download.
        downloadExecutor.execute(() -> deleteOldFiles(appContext, null, 3));
    }

    public final boolean isAudioContentType(String ct) {
        if (ct == null)
            return false;
        ct = ct.toLowerCase(Locale.ROOT);
        // Substring match ignoring case, e.g. "application/octet-stream" and "video/mp4" both
        // pass. Null fails.
        return Arrays.asList("audio", "video", "octet-stream", "binary").stream().anyMatch(ct::contains);
    }

    public File getCacheFile(Track track) {
        return cacheFileFor(appContext, track);
    }

    /**
     * Check if the given track is already cached and just needs to be played.
     *
     * @param track The track to check
     * @return True if we have it, false if it still needs to be fetched
     */
    public boolean isCached(Track track) {
        return getCacheFile(track).exists();
    }

    public boolean isTrackInProgress(Track track) {
        return isInProgress(track.getGuid());
    }

    /**
     * True while the track waits in the queue as well as while it downloads.
     */
    public boolean isInProgress(String guid) {
        return pendingDownloads.containsKey(guid);
    }

    public boolean hasActiveDownloads() {
        return !pendingDownloads.isEmpty();
    }
}
