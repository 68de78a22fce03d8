/*
 * For each pending entry in ExternalIdStore, a background IO task posts a JSON body carrying the
 * frustrating experience's external id to the bug endpoint named by the entry's key, passing the
 * app token. The entry is removed only when post returns a non-null result, so an entry whose post
 * fails stays pending for the next start.
 */
package unnamed;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sets the external ids of frustrating experiences on the reports sent for them.
 */
public final class ReportSyncJob {
    public static final class Companion {
        private static final ReportSyncJob instance = new ReportSyncJob();

        public static ReportSyncJob getInstance() {
            return instance;
        }
    }

    public void start() {
        PoolProvider.postIOTask(() -> {
            for (Map.Entry<String, String> entry : ExternalIdStore.getInstance().pending().entrySet()) {
                try {
                    byte[] body = new JSONObject().put("frustrating_experience_external_id", entry.getValue()).toString()
                            .getBytes(StandardCharsets.UTF_8);
                    if (ReportSubmitter.post(ReportSubmitter.baseUrl() + "/api/sdk/v4/bugs/" + entry.getKey(),
                            SettingsManager.getInstance().getAppToken(), "application/json", body) != null) {
                        ExternalIdStore.getInstance().remove(entry.getKey());
                    }
                } catch (Exception e) {
                    // A failed entry is logged by message only and is not removed from the store.
                    BelmetorSDKLogger.e("BELMETOR-BR", "Syncing the frustrating experience failed: " + e.getMessage());
                }
            }
        });
    }
}
