/*
 * Fetches admin inbox messages from a remote endpoint, caches the raw JSON in preferences and
 * tracks how many messages are unseen. loadLatestNews, used by the inbox screen, delivers the
 * cached list first and then a fresh network list, marking every fetched message as seen.
 * refreshUnseenCount refetches only when the cache is more than a day old. It counts messages
 * newer than the last-seen time and posts notifications for those newer than the last-notified
 * time. Both paths share preference keys for the cached document, its save time, the last-seen and
 * last-notified timestamps and the unseen count, so writes in one change what the other reads.
 */
package com.dranerex.podcastguru.repository;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.InboxMessage;

import com.bumptech.glide.Glide;
import unnamed.UrlBuilder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.Prefs;
import unnamed.AsyncLoader;
import unnamed.ApiError;
import unnamed.Callbacks;
import unnamed.ContextTask;
import unnamed.DbResult;
import unnamed.AndroidUtils;
import unnamed.AppConfig;
import unnamed.DebugLogger;
import unnamed.HttpUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

public class NewsRepository {

    /**
     * A single process-wide instance that holds an application context, so it does not keep the
     * activity that first asked for it.
     */
    private static NewsRepository instance;

    private final Context context;

    /**
     * Creates the instance on the first call only; later calls ignore their context argument and
     * return the same object.
     */
    public static NewsRepository getInstance(Context context) {
        if (instance == null) {
            instance = new NewsRepository(context.getApplicationContext());
        }
        return instance;
    }

    private NewsRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The cache counts as expired once more than DAY_IN_MILLIS (86,400,000 ms) has passed since
     * the save time written by LoadNewsAsyncOperation. For example, a document saved 25 hours ago
     * is expired and one saved 23 hours ago is not.
     */
    private boolean isCacheExpired() {
        long lastSaveTime = Prefs.getLong(context, "NewsRepository.cached_news_doc_time");
        long millisSinceLastSave = System.currentTimeMillis() - lastSaveTime;
        return millisSinceLastSave > DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Builds a low-priority, auto-cancelling notification on the new-inbox-message channel whose
     * tap opens MainActivity with the news extra. When the image is null, the large icon falls
     * back to the no_album_art drawable.
     */
    private static Notification buildNotification(Context context, Bitmap image, InboxMessage message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_new_inbox_message");
        builder.setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setSmallIcon(R.drawable.ic_notification_episode)
                .setLargeIcon(image)
                .setAutoCancel(true)
                .setGroup("notification_group_news")
                .setContentIntent(createOpenNewsIntent(context))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        if (image == null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_album_art));
        } else {
            builder.setLargeIcon(image);
        }

        return builder.build();
    }

    public static PendingIntent createOpenNewsIntent(Context context) {
        Intent intent = new Intent();
        // The clear-task flags start MainActivity in a fresh task instead of stacking it on an
        // existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("intent_open_news", true);
        ComponentName componentName = new ComponentName("com.dranerex.podcastguru",
                "com.dranerex.podcastguru.activity.MainActivity");
        intent.setComponent(componentName);
        // Request code 0 and an identical intent are used every time, so repeated calls refer to
        // the same pending intent.
        return PendingIntent.getActivity(context, 0, intent, AndroidUtils.getPendingIntentFlagsImmutable());
    }

    /**
     * Error path of loadCachedNews: the ApiError is dropped and the consumer receives null, the
     * same value it gets when nothing is cached.
     */
    public static void deliverEmpty(Consumer consumer, ApiError e) {
        consumer.accept(null);
    }

    /**
     * Reads and parses the cached JSON document on AsyncLoader's background executor, then hands
     * the consumer either the parsed list or null.
     */
    private void loadCachedNews(Consumer consumer) {
        AsyncLoader.Task<List<InboxMessage>> load = AsyncLoader.execute("load_cached_news", context, AsyncLoader.backgroundExecutor, new Callable<List<InboxMessage>>() {
            @Override
            public List<InboxMessage> call() throws ApiError {
                String cachedData = Prefs.getString(context, "NewsRepository.cached_news_doc", "");
                // A missing or empty cached document yields null rather than an empty list.
                if (TextUtils.isEmpty(cachedData)) {
                    return null;
                }

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<InboxMessage>>() {
                    }.getType();
                    return gson.fromJson(cachedData, type);
                } catch (Exception e) {
                    // Any parse failure is wrapped in ApiError so that it reaches the error branch
                    // of then below.
                    throw new ApiError(e);
                }
            }
        });

        // Success and failure both end in the same consumer, so to callers a corrupt cache looks
        // just like an absent one.
        load.then(consumer::accept, e -> deliverEmpty(consumer, e));
    }

    /**
     * Requests the message image as a bitmap sized to 64dp, and posts the notification from the
     * Glide target whether or not the load succeeds.
     */
    private static void loadNotificationImage(Context context, InboxMessage inboxMessage) {
        // 64dp in pixels
        float density = context.getResources().getDisplayMetrics().density;
        // For example, on a screen with density 2.625, 64 * 2.625 rounds to 168 px.
        int px = Math.round(64 * density);

        Glide.with(context).asBitmap()
                .load(inboxMessage.getImageUrl())
                .placeholder(R.drawable.pg_launcher_icon_material)
                .override(px)
                .into(new CustomTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                              postNotification(context, bitmap, inboxMessage);
                          }

                          @Override
                          public void onLoadCleared(Drawable drawable) {
                              // nothing to do
                          }

                          @Override
                          public void onLoadFailed(Drawable drawable) {
                              super.onLoadFailed(drawable);
                              DebugLogger.error("PodcastGuru", "Error loading inbox message image for notification");
                              // The notification is still posted with a null bitmap, so
                              // buildNotification substitutes its fallback icon.
                              postNotification(context, null, inboxMessage);
                          }
                      }
                );
    }

    private static void postNotification(Context context, Bitmap bitmap, InboxMessage message) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification id is the title's hash code, so a later message with the same title
        // replaces the earlier notification instead of adding another one.
        notificationManager.notify(message.getTitle().hashCode(), buildNotification(context, bitmap, message));
    }

    /**
     * Returns the count last stored by refreshUnseenCount, or the 0 written by loadLatestNews,
     * without any network call.
     */
    public int getUnseenCount() {
        return Prefs.getInt(context, "NewsRepository.unseen_messages_count");
    }

    /**
     * Delivers an unseen-message count to the consumer. It reuses the stored count while the cache
     * is fresh or no API key is configured; otherwise it fetches the list, which also rewrites the
     * cache.
     */
    public void refreshUnseenCount(Consumer consumer) {
        if (!isCacheExpired()) {
            consumer.accept(getUnseenCount());
            return;
        }

        if (TextUtils.isEmpty(AppConfig.getPgGcfApiKey())) {
            consumer.accept(getUnseenCount());
            return;
        }

        LoadNewsAsyncOperation operation = new LoadNewsAsyncOperation(context);
        operation.execute(new Callbacks.SuccessCallback<List<InboxMessage>>() {
            @Override
            public void onSuccess(List<InboxMessage> messages) {
                long lastMessageSeenTime = Prefs.getLong(context, "NewsRepository.last_seen_message_time");
                long lastMessageNotifiedTime = Prefs.getLong(context, "NewsRepository.last_notified_message_time");
                // Notifications need the user preference (default true) and a nonzero
                // last-notified time, so the first successful refresh only records a baseline and
                // posts nothing.
                boolean shouldNotifyAboutNewMessages = Prefs.getBoolean(context, context.getString(R.string.pref_notifications_enabled_key), true)
                        && lastMessageNotifiedTime > 0;
                long newLastNewsCheckedTime = 0;
                int unseenCount = 0;

                // Worked example: with last seen 100, last notified 150 and timestamps 120, 160
                // and 90, the unseen count is 2 (120 and 160), only 160 gets a notification, and
                // the new last-notified value is 160.
                for (InboxMessage message : messages) {
                    if (message.getTimestampSecs() > lastMessageSeenTime) {
                        ++unseenCount;

                        if (shouldNotifyAboutNewMessages && message.getTimestampSecs() > lastMessageNotifiedTime) {
                            loadNotificationImage(context, message);
                        }
                    }
                    // The newest timestamp is tracked over all messages, seen or not. An empty
                    // list leaves it at 0, which turns notifications off until a later refresh
                    // stores a nonzero value.
                    if (message.getTimestampSecs() > newLastNewsCheckedTime) {
                        newLastNewsCheckedTime = message.getTimestampSecs();
                    }
                }

                Prefs.putInt(context, "NewsRepository.unseen_messages_count", unseenCount);
                Prefs.putLong(context, "NewsRepository.last_notified_message_time", newLastNewsCheckedTime);

                consumer.accept(unseenCount);
            }
        }, new Callbacks.ErrorCallback<ApiError>() {
            @Override
            public void onError(ApiError e) {
                DebugLogger.error("PodcastGuru", "Can't load news", e);
                // On a network or parse error the caller still gets the previously stored count.
                consumer.accept(getUnseenCount());
            }
        });
    }

    /**
     * Network fetch shared by refreshUnseenCount and loadLatestNews; on success it also rewrites
     * the cached document and its save time.
     */
    private static class LoadNewsAsyncOperation extends ContextTask {

        public LoadNewsAsyncOperation(Context context) {
            super("load_news", context);
        }

        @Override
        public List<InboxMessage> execute() throws ApiError {
            OkHttpClient httpClient = HttpUtils.getClient(context);
            // The default locale's language code, for example "en", is sent as the lang parameter.
            String language = Locale.getDefault().getLanguage();

            Response response = null;
            try {
                String urlStr = "https://messages.example/gcf_get_admin_messages";
                UrlBuilder builder = new UrlBuilder(urlStr)
                        .addParam("api_key", AppConfig.getPgGcfApiKey())
                        .addParam("lang", language);

                Request firstRequest = new Request.Builder()
                        .url(builder.build())
                        .get()
                        .build();

                response = FirebasePerfOkHttpClient.execute(httpClient.newCall(firstRequest));
                final int code = response.code();
                // Any status other than 200, including other 2xx codes, ends the fetch as a
                // failure.
                if (code != 200) {
                    throw new ApiError("Can't load messages: server returned " + code);
                }

                ResponseBody body = response.body();
                if (body == null) {
                    throw new ApiError("Can't load messages: ResponseBody is null!");
                }

                String bodyString = body.string();
                DebugLogger.debug("PodcastGuru", "Received messages doc: " + bodyString);

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<InboxMessage>>() {
                    }.getType();
                    List<InboxMessage> messages = gson.fromJson(bodyString, type);

                    // The cache and its timestamp are written only after parsing succeeds, so an
                    // unparseable body leaves the previous cache and its age untouched.
                    Prefs.putString(context, "NewsRepository.cached_news_doc", bodyString);
                    Prefs.putLong(context, "NewsRepository.cached_news_doc_time", System.currentTimeMillis());

                    return messages;
                } catch (Exception e) {
                    throw new ApiError(e);
                }
            } catch (Exception e) {
                // Any exception from the request, the status check or the parsing leaves this
                // method as an ApiError.
                throw new ApiError(e);
            } finally {
                // The response is closed on every path, including failures thrown before or after
                // the body is read.
                if (response != null) {
                    response.close();
                }
            }
        }
    }

    /**
     * The consumer can be called twice: first with the cached list if one parsed, then with the
     * network result. With no API key configured, a cached success is followed by a failure, so
     * the inbox screen keeps the cached messages but shows its error toast.
     */
    public void loadLatestNews(Consumer consumer) {
        loadCachedNews(new Consumer() {
            @Override
            public void accept(Object o) {
                List<InboxMessage> cachedMessages = (List<InboxMessage>) o;
                if (cachedMessages != null) {
                    consumer.accept(DbResult.success(cachedMessages));
                }

                if (TextUtils.isEmpty(AppConfig.getPgGcfApiKey())) {
                    consumer.accept(DbResult.failure(new Exception("Can't load news now")));
                    return;
                }

                LoadNewsAsyncOperation operation = new LoadNewsAsyncOperation(context);
                operation.execute(new Callbacks.SuccessCallback<List<InboxMessage>>() {
                    @Override
                    public void onSuccess(List<InboxMessage> messages) {
                        // Fetching from the inbox marks every fetched message as seen: last-seen
                        // becomes the newest timestamp and the unseen count resets to 0. The
                        // last-notified time is not changed here.
                        long lastSeenTime = 0;
                        for (InboxMessage msg : messages) {
                            if (msg.getTimestampSecs() > lastSeenTime) {
                                lastSeenTime = msg.getTimestampSecs();
                            }
                        }
                        Prefs.putLong(context, "NewsRepository.last_seen_message_time", lastSeenTime);
                        Prefs.putInt(context, "NewsRepository.unseen_messages_count", 0);
                        consumer.accept(DbResult.success(messages));
                    }
                }, new Callbacks.ErrorCallback<ApiError>() {
                    @Override
                    public void onError(ApiError e) {
                        // A consumer that has already shown cached data still receives this
                        // failure afterwards.
                        consumer.accept(DbResult.failure(e));
                    }
                });
            }
        });
    }
}
