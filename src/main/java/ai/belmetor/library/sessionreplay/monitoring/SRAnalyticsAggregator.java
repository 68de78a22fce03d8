/*
 * Keeps only the JSON object most recently passed to add. aggregate deserializes that one object
 * into an SRAnalytics, and returns null when nothing has been added.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.internal.filestore.DataAggregator;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public final class SRAnalyticsAggregator implements DataAggregator {
    private JSONObject lastJson = null;

    @Override
    public void add(@NonNull JSONObject jsonValue) {
        lastJson = jsonValue;
    }

    @Override
    public SRAnalytics aggregate() {
        if (lastJson != null) {
            return SRAnalytics.Deserializer.INSTANCE.fromJson(lastJson);
        }

        return null;
    }
}
