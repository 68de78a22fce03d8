/*
 * Reads a file named by a URI's path as UTF-8 text, rebuilding it line by line, either
 * synchronously or on a task posted through PoolProvider.postIOTask. The synchronous path rethrows
 * IOException unchecked through sneakyThrow, while the async path passes it to the callback.
 */
package ai.belmetor.library.internal.storage.operation;

import ai.belmetor.library.util.threading.PoolProvider;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ReadStateFromFileDiskOperation implements DiskOperation<String, Void> {

    private final Uri uri;

    @Override
    public String execute(Void param) {
        try {
            return getTextFromFile();
        } catch (IOException e) {
            // Propagate the checked exception unchanged without declaring it
            throw sneakyThrow(e);
        }
    }

    public ReadStateFromFileDiskOperation(Uri uri) {
        this.uri = uri;
    }

    private String getTextFromFile() throws IOException {
        // A null path returns an empty string, the same result as an empty file. A null uri itself
        // throws NullPointerException here.
        if (uri.getPath() == null) return "";

        StringBuilder content = new StringBuilder();

        File file = new File(uri.getPath());
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {

            // InputStreamReader is a bridge from byte streams to character streams
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, Charset.forName("UTF8"));
            br = new BufferedReader(isr);

            String line = "";

            while ((line = br.readLine()) != null) {
                // Every line gets a trailing newline, so a file holding a, CRLF, then b with no
                // final newline comes back as a, newline, b, newline.
                content.append(line).append("\n");
            }
        } finally {

            // Closing the BufferedReader already closes the streams beneath it. If any close
            // throws, the closes after it are skipped.
            if (br != null) {
                br.close();
            }

            if (isr != null) {
                isr.close();
            }

            if (fis != null) {
                fis.close();
            }
        }

        return content.toString();
    }

    @Override
    public void executeAsync(Void param, DiskOperationCallback<String> resultCallback) {
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                // With a null callback the file is never read. Only IOException goes to onFailure,
                // and other exceptions escape the task.
                if (resultCallback != null) {
                    try {
                        resultCallback.onSuccess(getTextFromFile());
                    } catch (IOException e) {
                        resultCallback.onFailure(e);
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
