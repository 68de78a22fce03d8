/*
 * Decides whether on-screen content may be recorded: capture is off everywhere when the settings
 * flag disables it, and also off for any node or view marked private.
 */
package ai.belmetor.library.interactionstracking;

import ai.belmetor.library.settings.SettingsManager;

import android.view.View;

public final class ContentCaptureGate {
    public static final ContentCaptureGate INSTANCE = new ContentCaptureGate();

    private ContentCaptureGate() {}

    public final boolean isContentCaptureDisabled() {
        return !SettingsManager.getInstance().isViewsContentCaptureEnabled();
    }

    /**
     * The node overload asks the node itself (privacy plus masking rules), while the View overload
     * below checks only ViewPrivacyChecker's private scope.
     */
    public final boolean isContentCaptureDisabledFor(IBGUINode node) {
        node.getClass();
        return isContentCaptureDisabled() || node.isPrivateOrShouldMaskSelf();
    }

    public final boolean isContentCaptureDisabledFor(View view) {
        view.getClass();
        return isContentCaptureDisabled() || ViewPrivacyChecker.isInPrivateScope(view);
    }
}
