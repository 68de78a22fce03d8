/*
 * Downloads a remote asset into its local file through a lazily created shared network manager.
 * downloadFile builds a GET request for the asset's URL, with the asset's file as the target, and
 * passes it to doRequestOnSameThread. On success it hands the same AssetEntity back to the caller,
 * and on failure it forwards the throwable.
 */
package ai.belmetor.library.networkv2.service;

import ai.belmetor.library.model.AssetEntity;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;

import androidx.annotation.Nullable;

import java.io.File;

public class FileDownloadService {
    private static FileDownloadService instance;
    private final NetworkManager networkManager;

    public static FileDownloadService getInstance() {
        if (instance == null) {
            instance = new FileDownloadService();
        }
        return instance;
    }

    private FileDownloadService() {
        networkManager = new NetworkManager();
    }

    /**
     * The request uses a full URL rather than an endpoint and turns off the UUID and the default
     * parameters.
     */
    public Request buildDownloadRequest(AssetEntity assetEntity) {

        String assetUrl = assetEntity.getUrl();
        File destinationFile = assetEntity.getFile();
        return new Request.Builder()
                .url(assetUrl)
                .method("GET")
                .fileToDownload(destinationFile)
                .hasUuid(false)
                .disableDefaultParameters(true)
                .build();
    }

    public void downloadFile(AssetEntity assetEntity , final Request.Callbacks callbacks) {
        // Missing input returns quietly, without calling either callback.
        if (assetEntity == null || callbacks == null) {
            return;
        }
        BelmetorSDKLogger.d("SDK-Core", "Downloading file request");
        Request downloadRequest = buildDownloadRequest(assetEntity);
        networkManager.doRequestOnSameThread(3, downloadRequest, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(@Nullable RequestResponse requestResponse) {
                if (requestResponse != null) {
                    BelmetorSDKLogger.d("SDK-Core", "downloadFile request onNext, Response code: " + requestResponse.getResponseCode());
                    BelmetorSDKLogger.v("SDK-Core", "Response body: " + requestResponse.getResponseBody());
                    // Success passes the AssetEntity rather than the response, so the caller finds
                    // the result in the asset's file. A null response calls neither callback.
                    callbacks.onSucceeded(assetEntity);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                BelmetorSDKLogger.e("SDK-Core", "downloadFile request got error: " + throwable.getMessage());
                callbacks.onFailed(throwable);
            }
        });
    }

}
