/*
 * Runs network diagnostics against a host or URL: an HTTP HEAD status, the average TCP connect
 * time, DNS resolution, the final URL after redirects, and download throughput. Each public probe
 * wraps its blocking work in an AsyncLoader task with its own name. start then launches that task
 * with the caller's success and error callbacks and returns it as a Callbacks handle. Apart from
 * dnsLookup, which turns an unknown host into false, the probes let I/O exceptions escape their
 * blocking work.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The connection-test probes. Each runs in the background and answers on the main thread; the
 * returned operation can be cancelled.
 */
public final class NetworkTests {
    /**
     * Connect timeout for each of pingHost's socket connections, in milliseconds.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * speedTest stops reading once it has counted this many bytes (1 MiB), so the last read can
     * overshoot by up to one buffer.
     */
    private static final int SPEED_TEST_BYTES = 1024 * 1024;

    public static Callbacks headRequest(Context context, String url, Callbacks.SuccessCallback<Integer> onSuccess, Callbacks.ErrorCallback onError) {
        return start(AsyncLoader.execute("conntest_head", context, () -> {
            Request request = new Request.Builder().url(url).head().build();
            try (Response response = FirebasePerfOkHttpClient.execute(HttpUtils.getClient(context).newCall(request))) {
                // Only the status code is returned, so a 404 or 500 still arrives as a success
                // result.
                return response.code();
            }
        }), onSuccess, onError);
    }

    /**
     * Average time in ms of three TCP connections to the host's HTTPS port.
     */
    public static Callbacks pingHost(Context context, String host, Callbacks.SuccessCallback<Long> onSuccess, Callbacks.ErrorCallback onError) {
        return start(AsyncLoader.execute("conntest_ping", context, () -> {
            long total = 0;
            for (int i = 0; i < 3; i++) {
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, 443), TIMEOUT_MS);
                }
                // Each connect time is truncated to whole milliseconds before it is summed, so
                // three connects of 0.9 ms each total 0.
                total += (System.nanoTime() - start) / 1000000L;
            }
            // Integer division: totals of 99, 100 or 101 ms all give 33.
            return total / 3;
        }), onSuccess, onError);
    }

    /**
     * True when the host name resolves to at least one address.
     */
    public static Callbacks dnsLookup(Context context, String host, Callbacks.SuccessCallback<Boolean> onSuccess, Callbacks.ErrorCallback onError) {
        return start(AsyncLoader.execute("conntest_dns", context, () -> {
            try {
                return InetAddress.getAllByName(host).length > 0;
            } catch (UnknownHostException e) {
                return false;
            }
        }), onSuccess, onError);
    }

    /**
     * The URL the media URL finally leads to after all redirects.
     */
    public static Callbacks hostTrace(Context context, String url, Callbacks.SuccessCallback<String> onSuccess, Callbacks.ErrorCallback onError) {
        return start(AsyncLoader.execute("conntest_trace", context, () -> {
            // A derived client is built so that redirects, including switches between HTTP and
            // HTTPS, are followed without changing the shared client from HttpUtils.
            OkHttpClient client = HttpUtils.getClient(context).newBuilder().followRedirects(true).followSslRedirects(true).build();
            Request request = new Request.Builder().url(url).head().build();
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                // After redirects are followed, the response's request is the one for the last
                // hop, so its URL is where the chain ended.
                return response.request().url().toString();
            }
        }), onSuccess, onError);
    }

    /**
     * Download speed in kB/s over the first megabyte of the URL.
     */
    public static Callbacks speedTest(Context context, String url, Callbacks.SuccessCallback<Long> onSuccess, Callbacks.ErrorCallback onError) {
        return start(AsyncLoader.execute("conntest_speed", context, () -> {
            Request request = new Request.Builder().url(url).build();
            // The timer starts before the request is sent, so connection setup and headers count
            // in the elapsed time.
            long start = System.nanoTime();
            long read = 0;
            try (Response response = FirebasePerfOkHttpClient.execute(HttpUtils.getClient(context).newCall(request));
                 InputStream in = response.body().byteStream()) {
                byte[] buffer = new byte[16384];
                int count;
                // The byte count is checked first, so no further read happens once the megabyte is
                // reached. A shorter body ends at end of stream, and the rate is computed from
                // what was read.
                while (read < SPEED_TEST_BYTES && (count = in.read(buffer)) != -1) {
                    read += count;
                }
            }
            // Clamped to at least 1 ms so that a very fast response cannot cause a division by
            // zero.
            long elapsedMs = Math.max(1, (System.nanoTime() - start) / 1000000L);
            // Bytes times 1000 per ms, divided by 1024, gives kB/s: 1,048,576 bytes in 2000 ms
            // gives 1,048,576,000 / 1024 / 2000 = 512.
            return read * 1000 / 1024 / elapsedMs;
        }), onSuccess, onError);
    }

    public static <T> Callbacks start(AsyncLoader.Task<T> task, Callbacks.SuccessCallback<T> onSuccess, Callbacks.ErrorCallback onError) {
        // Execution is started before the task is returned, so callers hold a task that is already
        // running.
        task.execute(onSuccess, onError);
        return task;
    }
}
