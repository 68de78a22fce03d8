/*
 * Uploads the stored push-notification token through one shared job instance. start enqueues
 * sendPushToken on the base job queue. sendPushToken returns early when the core already marks the
 * token as sent; otherwise it uploads the token and records the callback's outcome.
 */
package unnamed;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.networkv2.request.Request;

public class PushTokenSyncJob extends InstabugNetworkJob {

    public static PushTokenSyncJob instance;

    /**
     * Method that sends the Push Token
     */
    private void sendPushToken() {
        if (InstabugCore.isPushNotificationTokenSent()) {
            return;
        }

        String pushToken = InstabugCore.getPushNotificationToken();

        // Success stores the returned flag and failure stores false, so a later run uploads again
        // until an upload reports true.
        NetworkManager.getInstance().uploadPushToken(pushToken, new Request.Callbacks<Boolean, Throwable>() {
            @Override
            public void onSucceeded(Boolean tokenSent) {
                InstabugCore.setPushNotificationTokenSent(tokenSent);
            }

            @Override
            public void onFailed(Throwable throwable) {
                InstabugCore.setPushNotificationTokenSent(false);
            }
        });

    }

    public static synchronized PushTokenSyncJob getInstance() {
        if (instance == null) {
            instance = new PushTokenSyncJob();
        }

        return instance;
    }

    @Override
    public synchronized void start() {
        enqueueJob("InstabugPushNotificationTokenService", this::sendPushToken);
    }
}
