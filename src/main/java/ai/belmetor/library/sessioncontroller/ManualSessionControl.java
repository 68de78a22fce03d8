package ai.belmetor.library.sessioncontroller;

import ai.belmetor.library.LegacySessionManager;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.sharedpreferences.CorePrefPropertyKt;
import ai.belmetor.library.model.v3Session.SessionEvent;
import ai.belmetor.library.sessionV3.manager.SessionManager;

import org.json.JSONObject;

import unnamed.gm6;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ManualSessionControl implements SessionControl {

    /**
     * Private helper to wrap SharedPreferences in a delegated property
     */
    private static final gm6 controlSessionManuallyPref = CorePrefPropertyKt.corePref("ibg_control_session_manually", false);

    /**
     * Persists immediately. The stored value, false by default, is what isControlSessionManually
     * returns on every later call.
     */
    public void setControlSessionManually(boolean controlSessionManually) {
        controlSessionManuallyPref.setValue(this, delegatedProperties[0], controlSessionManually);
    }

    @Override
    public boolean isControlSessionManually() {
        return (boolean) controlSessionManuallyPref.getValue(this, delegatedProperties[0]);
    }

    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(ManualSessionControl.class, "controlSessionManuallyEnabled", "getControlSessionManuallyEnabled()Z", 0))};

    private ManualSessionControl() {
    }

    // Public instance for the manual session control
    public static final ManualSessionControl instance = new ManualSessionControl();

    @Override
    public void updateFromJson(JSONObject jsonObject) {
        // A null object and a missing key both mean false.
        boolean isSessionControlManually = jsonObject != null ? jsonObject.optBoolean("control_session_manually", false) : false;
        // Read before the write so the transition between old and new values can be detected.
        boolean manualSessionControlEnabled = isControlSessionManually();

        // 1. If the control is changed from "false" -> "true" and there is a running session, end it
        setControlSessionManually(isSessionControlManually);
        // The new value is stored first because endManualSession ignores the call while manual
        // control is off.
        if (isSessionControlManually != manualSessionControlEnabled && !manualSessionControlEnabled && InstabugCore.getRunningSession() != null) {
            SessionController.endManualSession();
            return;
        }

        // 2. If the control is changed from "true" -> "false" and there is no running session, start a new one
        if (isSessionControlManually != manualSessionControlEnabled && manualSessionControlEnabled && InstabugCore.getRunningSession() == null) {
            // Goes straight to both managers, since startManualSession would refuse the call once
            // manual control is off.
            LegacySessionManager.getInstance().startNewSession();
            SessionManager.INSTANCE.handleEvent(new SessionEvent.Start(false, false, 3, null));
        }
    }
}
