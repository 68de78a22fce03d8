/*
 * Fetches and parses an episode's chapters document over HTTP. The singleton repository hands out
 * a task that, when executed, checks the chapters type and URL, downloads the JSON with OkHttp
 * wrapped by Firebase Performance, and maps it with Gson onto ChaptersDocument. Any failure
 * surfaces as an ApiError.
 */
package com.dranerex.podcastguru.repository;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.dranerex.podcastguru.model.Episode;

import java.util.List;

import models.Chapter;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import unnamed.ApiError;
import unnamed.Callbacks;
import unnamed.ContextTask;

import utils.HttpUtils;

public class ChaptersRepository {

    private static ChaptersRepository instance;

    private final Context context;

    private ChaptersRepository(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance and keeps that context's application context;
     * contexts passed to later calls are ignored.
     */
    public static ChaptersRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ChaptersRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns a new task for the episode; no network work happens until the task is executed.
     */
    public Callbacks<List<Chapter>> getChapters(Episode episode) {
        return new ChaptersFetchTask(context, episode);
    }

    private static class ChaptersFetchTask extends ContextTask<List<Chapter>> {

        private final Episode episode;

        public ChaptersFetchTask(Context context, Episode episode) {
            super("chapters_fetch", context);
            this.episode = episode;
        }

        @Override
        public List<Chapter> execute() throws ApiError {
            // Only the two JSON chapter types are handled; any other type, including null, ends in
            // the "Unsupported chapters type" error.
            if ("application/json+chapters".equals(episode.getChaptersType()) ||
                    "application/json".equals(episode.getChaptersType())) {

                if (TextUtils.isEmpty(episode.getChaptersUrl())) {
                    throw new ApiError("Missing chapters url");
                }

                OkHttpClient client = HttpUtils.getClient(context);

                try {
                    Call call = client.newCall(new Request.Builder().url(episode.getChaptersUrl()).build());
                    Response response = FirebasePerfOkHttpClient.execute(call);

                    // Any status other than 200 is a failure; the response is closed before
                    // throwing so its connection is released.
                    if (response.code() == 200) {
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            throw new ApiError("Chapters load failed: ResponseBody is null!");
                        }
                        // string() reads the whole body into memory.
                        String json = responseBody.string();

                        Gson gson = new Gson();
                        // Gson maps the JSON fields "version" and "chapters" onto ChaptersDocument
                        // by name, and returns null for empty input, which the null check below
                        // treats as malformed.
                        ChaptersDocument chaptersDocument = gson.fromJson(json, ChaptersDocument.class);

                        if (chaptersDocument != null && chaptersDocument.chapters != null) {
                            // Chapters document is valid
                            return chaptersDocument.chapters;
                        } else {
                            throw new ApiError("Chapters load failed: malformed or missing data");
                        }
                    } else {
                        response.close();
                        throw new ApiError("Chapters load failed, response code:" + response.code());
                    }
                } catch (Exception e) {
                    throw new ApiError("Chapters load failed", e);
                }
            } else {
                throw new ApiError("Unsupported chapters type: " + episode.getChaptersType());
            }
        }
    }

    /**
     * Mirrors the top-level JSON object of a chapters document; fields are filled by Gson through
     * reflection.
     */
    private static class ChaptersDocument {
        public String version;
        public List<Chapter> chapters;
    }

}
