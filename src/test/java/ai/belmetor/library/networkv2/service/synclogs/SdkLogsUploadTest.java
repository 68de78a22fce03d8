/*
 * Checks that SyncLogsService uploads a log file to the logs host as a multipart POST and reports
 * success through its callbacks. The callbacks complete a CompletableFuture, so the test thread
 * can block on the outcome with a time limit. The server's request list and its stored "sdklogs"
 * entry are then checked.
 */
package ai.belmetor.library.networkv2.service.synclogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.service.base.ServiceOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkLogsUploadTest {

    @Test
    public void logFilesAreUploadedAsMultipartToTheLogsHost() throws Exception {
        // createTempFile adds a random part after the prefix, so each run gets its own file.
        File log = File.createTempFile("1700000000000", ".txt");
        Files.writeString(log.toPath(), "I 12:00 started\n");
        CompletableFuture<Object> result = new CompletableFuture<>();
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            // onFailed completes the future exceptionally, so a failed upload shows up as an
            // ExecutionException from get instead of a timeout.
            SyncLogsService.getInstance(new NetworkManager(), new SyncLogsRequestBuilder(), new Request.Callbacks<Object, Throwable>() {
                @Override
                public void onSucceeded(Object response) {
                    result.complete(response);
                }

                @Override
                public void onFailed(Throwable error) {
                    result.completeExceptionally(error);
                }
            }, new ServiceOptions()).uploadLogs(Collections.singletonList(log), "print", "app-id", "TOKEN");
            // The value passed on success is the absolute path of the uploaded file; get waits at
            // most 10 seconds.
            assertEquals(log.getAbsolutePath(), result.get(10, TimeUnit.SECONDS));
            // The message shows every recorded request if the logs upload is missing.
            assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("POST api.sdk-logs.example /sdklogs/upload")));
            Map<String, Object> upload = server.feedback.items("sdklogs").get(0);
            // The content type begins with multipart/form-data and then carries its boundary, so
            // only the prefix is compared.
            assertTrue(String.valueOf(upload.get("contentType")).startsWith("multipart/form-data"));
        }
    }
}
