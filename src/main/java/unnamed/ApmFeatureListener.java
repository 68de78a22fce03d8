/*
 * Routes SDK lifecycle callbacks and core events to the APM controller. A features-fetched event
 * carries a JSON response whose "apm" object goes to the configuration handler. A new-session
 * event tells the session handler to start a new session, and both sleep and stop tell it to stop.
 * The other lifecycle callbacks do nothing. Handlers are looked up on every call and may be null,
 * in which case the call is skipped.
 */
package unnamed;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApmFeatureListener implements SdkFeatureDelegate {

    public final ApmController controller;
    public ApmFeatureListener(ApmController controller) {
        this.controller = controller;

    }

    // Falls back to the shared controller when bit 0 of the mask is set
    public ApmFeatureListener(ApmController controller, int mask, DefaultConstructorMarker marker) {
        // The mask and marker follow the Kotlin default-argument constructor form, and any bit
        // other than bit 0 is ignored.
        this((mask & 1) != 0 ? ApmController.INSTANCE : controller);
    }

    @Override
    public void onWake() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onCoreEvent(IBGSdkCoreEvent event) {
        if (event instanceof IBGSdkCoreEvent.FeaturesFetched) {
            try {
                // A response that is not valid JSON throws JSONException and takes the reset path
                // below instead.
                JSONObject jo = new JSONObject(((IBGSdkCoreEvent.FeaturesFetched) event).getResponse());
                // optJSONObject returns null when "apm" is absent or is not an object, so
                // parseCustomSpans can receive null.
                JSONObject apmFeaturesJson = jo.optJSONObject("apm");
                ApmConfigurationHandler handler = this.controller.getConfigurationHandler();
                if (handler != null) {
                    handler.parseCustomSpans(apmFeaturesJson);
                }
            } catch (JSONException exception) {
                // On malformed JSON the configuration is reset, so the stored configuration does
                // not stay as it was before the parse failed.
                Log3.error("error in parsing APM configuration");
                ApmConfigurationHandler handler = this.controller.getConfigurationHandler();
                if (handler != null) {
                    handler.resetConfig();
                }
            }
        } else if (event instanceof IBGSdkCoreEvent.V3Session) {
            // The session handler comes from a static accessor, not from the controller instance
            // held by this listener.
            ApmSessionHandler sessionHandler = ApmController.getSessionHandler();
            if (sessionHandler != null) {
                sessionHandler.onNewSession();
            }
        }

    }

    @Override
    public void onSleep() {
        ApmSessionHandler sessionHandler = ApmController.getSessionHandler();
        if (sessionHandler != null) {
            sessionHandler.stop();
        }

    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onStop() {
        // Same as onSleep: the current session is stopped on both sleep and stop.
        ApmSessionHandler sessionHandler = ApmController.getSessionHandler();
        if (sessionHandler != null) {
            sessionHandler.stop();
        }

    }
}
