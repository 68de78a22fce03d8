/*
 * Reports manual session control and reads its settings from JSON.
 */
package ai.belmetor.library.sessioncontroller;

import org.json.JSONObject;

public interface SessionControl {
    boolean isControlSessionManually();

    void updateFromJson(JSONObject jsonObject);
}
