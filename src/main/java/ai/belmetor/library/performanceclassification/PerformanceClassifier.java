/*
 * Contract for classifying the device and refreshing that classification from a remote JSON
 * config.
 */
package ai.belmetor.library.performanceclassification;

import org.json.JSONException;
import org.json.JSONObject;

public interface PerformanceClassifier {

    void classifyDevice();

    void updateFromRemoteConfig(JSONObject diagnosticsObject) throws JSONException;
}
