package ai.belmetor.library.percentagefeatures;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feature rolled out to a share of devices: beValue is the share the backend sets (0 to 1),
 * sdkValue this device's random draw; the feature is on when the draw falls below the share.
 */
public final class PercentageFeature {
    private double sdkValue;
    private double beValue;

    public double getSdkValue() {
        return sdkValue;
    }

    public void setSdkValue(double sdkValue) {
        this.sdkValue = sdkValue;
    }

    public double getBeValue() {
        return beValue;
    }

    public void setBeValue(double beValue) {
        this.beValue = beValue;
    }

    public boolean isEnabled() {
        return sdkValue < beValue;
    }

    public String toJson() {
        try {
            return new JSONObject().put("sdk_value", sdkValue).put("be_value", beValue).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            sdkValue = object.optDouble("sdk_value", 0.0);
            beValue = object.optDouble("be_value", 0.0);
        } catch (JSONException ignored) {
        }
    }
}
