package ai.belmetor.library.internal.orchestrator;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.user.handlepushtoken.PushTokenSender;
import kotlin.text.StringsKt;


/**
 * Resets the "push token already sent" flag and sends the cached push notification token
 * again, marking it as sent from the sender's callback.
 *
 * <p>No-ops when there is no cached token or it is blank.
 */
public final class PushTokenResendAction implements Action {

    private static void markPushTokenSent() {
        InstabugCore.setPushNotificationTokenSent(true);
    }

    @Override
    public void run() {
        // Reset before the token check, so the flag stays false even when nothing is sent.
        InstabugCore.setPushNotificationTokenSent(false);
        String token = SettingsManager.getPushNotificationToken();
        if (token == null || StringsKt.isBlank(token)) {
            return;
        }
        // The flag becomes true only through the sender's callback.
        new PushTokenSender().sendPushToken(token, PushTokenResendAction::markPushTokenSent);
    }

}
