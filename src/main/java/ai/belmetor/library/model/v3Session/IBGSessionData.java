/*
 * Pairs a feature key with a JSON object of that feature's data; both are set once in the
 * constructor and read back through getters, without copying or validation.
 */
package ai.belmetor.library.model.v3Session;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public final class IBGSessionData {

    @NonNull
    private final String featureKey;

    @NonNull
    private final JSONObject featureData;

    public IBGSessionData(@NonNull String featureKey, @NonNull JSONObject featureData) {
        this.featureKey = featureKey;
        this.featureData = featureData;
    }

    @NonNull
    public JSONObject getFeatureData() {
        return featureData;
    }

    @NonNull
    public String getFeatureKey() {
        return featureKey;
    }
}
