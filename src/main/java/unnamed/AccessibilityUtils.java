/*
 * Reports whether a spoken-feedback accessibility service whose id contains "TalkBackService" is
 * enabled, and sends an announcement event only in that case. Both static methods get the
 * AccessibilityManager through the shared instance, which looks it up again on every call from the
 * application context. A null context or manager makes the check return false and the announcement
 * do nothing.
 */
package unnamed;

import ai.belmetor.library.Belmetor;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Provides utility functions to interact with the accessibility services.
 */
public final class AccessibilityUtils {
    public static final AccessibilityUtils instance;

    static {
        AccessibilityUtils accessibilityUtils = new AccessibilityUtils();
        instance = accessibilityUtils;
    }

    public static final boolean isTalkBackEnabled() {
        AccessibilityManager accessibilityManager = instance.getAccessibilityManager();
        if (accessibilityManager != null) {
            // Only services that give spoken feedback are listed, so other enabled services are
            // never examined.
            List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_SPOKEN);
            if (enabledServices != null) {
                if (enabledServices.isEmpty()) {
                    return false;
                }
                for (AccessibilityServiceInfo serviceInfo : enabledServices) {
                    String id = serviceInfo.getId();
                    // Case-sensitive substring match on the service id; any enabled spoken service
                    // whose id contains the text counts.
                    if (StringsKt.contains(id, "TalkBackService", false)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static final void announceForAccessibility(String message) {
        Integer accessibilityVersion = null;
        // The SDK level serves only as a non-null marker that the check passed; its value is never
        // read.
        if (isTalkBackEnabled()) accessibilityVersion = Build.VERSION.SDK_INT;
        if (accessibilityVersion != null) {
            AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            if (accessibilityEvent != null) {
                accessibilityEvent.getText().add(message);
                AccessibilityManager accessibilityManager = instance.getAccessibilityManager();
                if (accessibilityManager != null) {
                    accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
                }
            }
        }
    }

    public final AccessibilityManager getAccessibilityManager() {
        Context context = Belmetor.getApplicationContext();
        // The cast yields null when the context is null, which both callers check before use.
        Object service = context != null ? context.getSystemService("accessibility") : null;
        return (AccessibilityManager) service;
    }
}
