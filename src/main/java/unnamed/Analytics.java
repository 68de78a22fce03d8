/*
 * Records the app's usage events by handing event builders to the telemetry singleton. Each log
 * method wraps the fields of one event in a supplier, so no JSON is built here. podcastOpenedEvent
 * holds the fields that both podcast-opened overloads share.
 */
package unnamed;

import android.content.Context;

import com.google.gson.JsonObject;

/** The app's usage events, recorded through the telemetry outbox (PodcastTelemetry). */
public final class Analytics {
    /**
     * When there is no telemetry instance, the supplier is never passed on and the event is
     * dropped, not queued.
     */
    public static void record(java.util.function.Supplier<JsonObject> builder) {
        PodcastTelemetry telemetry = PodcastTelemetry.getInstance();
        if (telemetry != null) {
            telemetry.enqueueEvent(builder);
        }
    }

    public static void logScreenView(Context context, String screen) {
        record(() -> TelemetryEvents.createScreenViewEvent(screen));
    }

    public static void logEvent(Context context, String eventType) {
        record(() -> TelemetryEvents.createEventTypeEvent(eventType));
    }

    public static void logSignIn(Context context, String method) {
        record(() -> {
            JsonObject event = TelemetryEvents.createEvent("sign_in");
            event.addProperty("method", method);
            return event;
        });
    }

    public static void logPodcastSubscribed(Context context, String feedUrl, String title) {
        record(() -> {
            JsonObject event = TelemetryEvents.createEvent("podcast_subscribed");
            event.addProperty("feed_url", feedUrl);
            event.addProperty("title", title);
            return event;
        });
    }

    /**
     * Returns the event still open, so each caller can add its own field before it is recorded.
     */
    public static JsonObject podcastOpenedEvent(String source, String podcastId, String title) {
        JsonObject event = TelemetryEvents.createEvent("podcast_opened");
        event.addProperty("source", source);
        event.addProperty("podcast_id", podcastId);
        event.addProperty("title", title);
        return event;
    }

    /**
     * This variant adds the category name. The other overload adds the list position instead.
     */
    public static void logPodcastOpened(Context context, String source, String podcastId, String title, String category) {
        record(() -> {
            JsonObject event = podcastOpenedEvent(source, podcastId, title);
            event.addProperty("category", category);
            return event;
        });
    }

    public static void logPodcastOpened(Context context, String source, String podcastId, String title, int position) {
        record(() -> {
            JsonObject event = podcastOpenedEvent(source, podcastId, title);
            event.addProperty("position", position);
            return event;
        });
    }
}
