/*
 * Uploads log files, one request per file, through the network manager's "CORE" queue. The first
 * getInstance call fixes the network manager, request builder, callbacks and options for the life
 * of the singleton. Later calls return that instance and ignore their arguments. Each successful
 * upload reports the file's local path to the shared callbacks and each failure forwards its
 * throwable, so the callbacks can fire once per file.
 */
package ai.belmetor.library.networkv2.service.synclogs;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.service.base.BaseService;
import ai.belmetor.library.networkv2.service.base.ServiceOptions;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;

public class SyncLogsService extends BaseService {


    private static SyncLogsService instance;
    private SyncLogsRequestBuilder requestBuilder;


    public static synchronized SyncLogsService getInstance(
            NetworkManager networkManager,
            SyncLogsRequestBuilder requestBuilder,
            Request.Callbacks callbacks,
            ServiceOptions options
    ) {
        if (instance == null) {
            instance = new SyncLogsService(
                    networkManager,
                    requestBuilder,
                    callbacks,
                    options
            );
        }
        return instance;
    }

    private SyncLogsService(NetworkManager networkManager,
                            SyncLogsRequestBuilder requestBuilder,
                            Request.Callbacks callbacks,
                            ServiceOptions options) {
        super(networkManager, options, callbacks);
        this.requestBuilder = requestBuilder;
    }

    public void uploadLogs(List<File> files, String netWorkPrint, String appId, String appToken) {
        // An empty list sends nothing and calls no callback, and a null list throws
        // NullPointerException.
        for (File logFile : files) {
            Request request = requestBuilder.buildUploadRequest(logFile, netWorkPrint, appId, appToken);
            getNetworkManager().doRequest("CORE",
                    2,
                    request, new Request.Callbacks<RequestResponse, Throwable>() {
                        @Override
                        public void onSucceeded(@Nullable RequestResponse requestResponse) {
                            // The value reported is the absolute local path the builder put into
                            // FileToUpload; the response itself is not read.
                            if (request.getFileToUpload() != null) {
                                String fileUrl = request.getFileToUpload().getFilePath();

                                if (getCallbacks() != null) {
                                    getCallbacks().onSucceeded(fileUrl);
                                }

                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // Failures go only to the shared callbacks, so with null callbacks an
                            // upload error is silently ignored.
                            if (getCallbacks() != null) {
                                getCallbacks().onFailed(throwable);
                            }
                        }
                    });
        }


    }
}
