/*
 * Asks the server to migrate from an old UUID to a new one with a PUT to /migrate_uuid.
 * migrateUuid checks its arguments and builds the request with both ids plus the current user's
 * name and email. It sends the request through the network manager's "CORE" queue. The response
 * body is passed on as a String, and errors are forwarded unchanged after logging.
 */
package ai.belmetor.library.networkv2.service;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.user.UserStatus;
import ai.belmetor.library.util.BelmetorSDKLogger;

import androidx.annotation.Nullable;

public class UuidMigrationService {
    private static UuidMigrationService instance;
    private NetworkManager networkManager;


    public static synchronized UuidMigrationService getInstance() {
        if (instance == null) {
            instance = new UuidMigrationService();
        }
        return instance;
    }

    private UuidMigrationService() {
        networkManager = new NetworkManager();
    }

    /**
     * Both ids go in as explicit parameters with hasUuid set to false. Name and email are read
     * from UserStatus at the moment the request is built, not when it is sent.
     */
    public Request buildMigrateUuidRequest(String oldUuid, String newUuid) {
        return new Request.Builder()
                .hasUuid(false)
                .endpoint("/migrate_uuid")
                .method("PUT")
                .addParameter(new RequestParameter<>("old_uuid", oldUuid))
                .addParameter(new RequestParameter<>("new_uuid", newUuid))
                .addParameter(new RequestParameter<>("name", UserStatus.getUserName()))
                .addParameter(new RequestParameter<>("email", UserStatus.getUserEmail()))

                .build();
    }

    public void migrateUuid(String oldUuid, String newUuid, Request.Callbacks callbacks) {
        // Any null argument returns without sending a request or calling back.
        if (oldUuid == null || newUuid == null || callbacks == null) {
            return;
        }
        Request getRequest = buildMigrateUuidRequest(oldUuid, newUuid);
        networkManager.doRequest("CORE", 1, getRequest, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(@Nullable RequestResponse requestResponse) {
                // A response with no body is dropped, so neither callback is called for it.
                if (requestResponse != null && requestResponse.getResponseBody() != null) {
                    BelmetorSDKLogger.d("SDK-Core", "migrateUUID request Succeeded, Response code: " + requestResponse.getResponseCode());
                    BelmetorSDKLogger.v("SDK-Core", "Response body: " + requestResponse.getResponseBody());
                    // The body is cast to String before it is handed on, so callers receive text,
                    // not the RequestResponse.
                    callbacks.onSucceeded((String) requestResponse.getResponseBody());
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                BelmetorSDKLogger.e("SDK-Core", "migrateUUID request got error: " + throwable.getMessage(), throwable);
                callbacks.onFailed(throwable);
            }
        });
    }
}
