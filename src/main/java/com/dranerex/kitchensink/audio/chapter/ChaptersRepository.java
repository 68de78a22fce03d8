/*
 * Downloads and parses the chapter list of a track. fetchChapters checks the track's chapters type
 * and URL, runs a blocking OkHttp call through the Firebase performance wrapper, and maps the JSON
 * body onto ChaptersDocument with Gson. ChaptersFetchTask wraps that call as a named ContextTask
 * and turns any exception into ApiError, and createFetchTask is the factory for it. The network
 * call blocks the calling thread until the response arrives.
 */
package com.dranerex.kitchensink.audio.chapter;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.dranerex.kitchensink.audio.Track;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import unnamed.ApiError;
import unnamed.SoftAssertions;
import unnamed.ContextTask;
import unnamed.FailureHelper;
import unnamed.HttpUtils;
import unnamed.Callbacks;

public abstract class ChaptersRepository {

    public static Callbacks<List<AudioTrackChapter>> createFetchTask(Context context,
                                                                Track request) {
        return new ChaptersFetchTask(context, request);
    }

    /**
     * If FailureHelper.throwWithMessage or SoftAssertions.fail returns normally, the method yields
     * null. A failed HTTP status, a missing body or missing chapter data raises a
     * RuntimeException, and an IOException from the call propagates to the caller.
     */
    public static List<AudioTrackChapter> fetchChapters(Context context,
                                                        Track request) throws IOException {
        // Only these two content types are accepted; any other value, including null, is rejected.
        if (!"application/json+chapters".equals(request.getChaptersType())
                && !"application/json".equals(request.getChaptersType())) {
            FailureHelper.throwWithMessage("Unsupported chapters type: ", request.getChaptersType());
            return null;
        }

        if (TextUtils.isEmpty(request.getChaptersUrl())) {
            SoftAssertions.fail("Missing chapters url");
            return null;
        }

        OkHttpClient client = HttpUtils.getClient(context);

        Request req = new Request.Builder().url(request.getChaptersUrl()).build();

        // Try-with-resources closes the response on every path, including when one of the
        // exceptions below is thrown.
        try (Response res = FirebasePerfOkHttpClient.execute(client.newCall(req))) {
            if (res.isSuccessful()) {
                ResponseBody body = res.body();
                if (body == null) {
                    throw new RuntimeException("Chapters load failed: ResponseBody is null!");
                }

                // Reads the whole body into memory as one string before parsing.
                String json = body.string();
                ChaptersDocument doc = new Gson().fromJson(json, ChaptersDocument.class);
                // Gson yields null for an empty body, and the chapters field stays null when the
                // key is missing from the JSON.
                if (doc == null || doc.chapters == null) {
                    throw new RuntimeException("Chapters load failed: malformed or missing data");
                }

                // A filtered copy is made only when a null entry exists, so in the common case
                // Gson's own list is returned as it is.
                if (doc.chapters.stream().anyMatch(Objects::isNull)) {
                    // Drop null entries from the parsed chapter list
                    return doc.chapters.stream().filter(Objects::nonNull).collect(Collectors.toList());
                }
                return doc.chapters;
            } else {
                throw new RuntimeException("Chapters load failed, response code:" + res.code());
            }
        }
    }

    public static class ChaptersDocument {
        public List<AudioTrackChapter> chapters;
        public String version;
    }

    public static class ChaptersFetchTask extends ContextTask<List<AudioTrackChapter>> {

        public final Track request;

        public ChaptersFetchTask(Context context, Track request) {
            super("chapters_fetch", context);
            this.request = request;
        }

        @Override
        public List<AudioTrackChapter> execute() throws ApiError {
            // Every exception, including the RuntimeExceptions raised by fetchChapters, is
            // rewrapped, so callers see a single ApiError type with the original cause attached.
            try {
                return fetchChapters(context, request);
            } catch (Exception e) {
                throw new ApiError("Chapters loading failed", e);
            }
        }
    }
}
