package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the telemetry outbox in batches. A delivered batch is removed, a batch the server rejects
 * (4xx other than 408/429) is quarantined, anything else stops the pass for a later retry.
 */
public final class TelemetrySender {
    private static final int BATCH_SIZE = 100;
    private static final int MAX_BATCHES = 20;
    private static final long RETRY_DELAY_SECONDS = 60;

    public final OkHttpClient client = new OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build();

    /**
     * Returns 0 when the outbox is empty, otherwise the delay in seconds before the next attempt.
     */
    public long deliverPending(TelemetryDatabase store, String endpoint, String apiKey, String obfData, long now) throws IOException {
        for (int batchCount = 0; batchCount < MAX_BATCHES; batchCount++) {
            List<TelemetryDatabase.OutboxEvent> batch = store.fetchBatch(now, BATCH_SIZE);
            if (batch.isEmpty()) {
                return 0;
            }
            JsonArray events = new JsonArray();
            for (TelemetryDatabase.OutboxEvent event : batch) {
                events.add(event.event);
            }
            JsonObject body = new JsonObject();
            body.addProperty("app_version", batch.get(0).version);
            body.add("events", events);
            Request request = new Request.Builder().url(endpoint)
                    .header("X-Api-Key", apiKey)
                    .header("X-Obf-Data", obfData)
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                int code = response.code();
                if (response.isSuccessful()) {
                    store.quarantineEvents(batch, null);
                } else if (code >= 400 && code < 500 && code != 408 && code != 429) {
                    store.quarantineEvents(batch, "rejected_" + code);
                } else {
                    return RETRY_DELAY_SECONDS;
                }
            }
        }
        return RETRY_DELAY_SECONDS;
    }
}
