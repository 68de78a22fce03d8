/*
 * Sends one HttpRequest over HttpURLConnection and returns an HttpResponse. execute runs a fixed
 * sequence: decorate the request with a Transformer, build the URL, wait for connectivity, sign
 * the URL into an Authorization value, open and configure the connection, write headers and body,
 * then read the status, headers and a size-capped body. Per-call arguments take precedence over
 * HttpConfig defaults for the transformer, offline choice and timeouts. Each phase logs its
 * failure and rethrows it as a NetworkException, SigningException, OfflineException or
 * ConnectivityInterruptedException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class HttpNetworkExecutor implements HttpExecutor {

    public final HttpConfig config;
    public final Encryptor signer;
    public final ConnectivityGate connectivity;
    public final HttpConnectionFactory connectionFactory;
    public final LogSink2 logger;
    public final Diagnostics3 diagnostics;

    public HttpNetworkExecutor(
            HttpConfig config,
            Encryptor encryptor,
            ConnectivityGate connectivity,
            HttpConnectionFactory connectionFactory,
            LogSink2 logger,
            Diagnostics3 diagnostics) {
        this.config = config;
        this.signer = encryptor;
        this.connectivity = connectivity;
        this.connectionFactory = connectionFactory;
        this.logger = logger;
        this.diagnostics = diagnostics;
    }

    @Override
    public HttpResponse execute(HttpRequest request,
            Transformer transformer,
            Choice choice)
            throws IOException, NetworkException, SigningException,
            ConnectivityInterruptedException, OfflineException {
        // A null transformer means the configured default applies. Any exception from it is
        // reported as the decorate phase and wrapped in NetworkException before any network work
        // starts.
        Transformer activeTransformer = transformer != null ? transformer : config.transformer();
        HttpRequest decorated;
        try {
            decorated = activeTransformer.transform(request);
        } catch (Exception e) {
            reportFailure("decorate", e, 0);
            throw new NetworkException("Request decoration failed", e);
        }

        URL url = buildUrl(decorated);

        // Only host and path are logged, so query parameters never reach this log line.
        String sanitized = UrlUtil.sanitize(url.getHost() + url.getPath());
        Log2.info(logger, "LCQ-Core", "networking",
                "execute " + decorated.getMethod() + " " + sanitized);

        // Suspend until online per the resolved gate.
        awaitConnectivity(choice != null ? choice : config.choice());

        String authHeader;
        try {
            // The full URL, query string included, is signed. Signing comes after the connectivity
            // wait, so a fail-fast offline request throws before any signature is computed.
            authHeader = signer.encrypt(url.toString());
        } catch (Exception e) {
            reportFailure("sign", e, 1);
            throw new SigningException("Request signing failed", e);
        }

        // Timing starts before the connection opens, so the logged duration covers connecting,
        // writing the body and reading the response.
        long startTime = System.nanoTime();
        HttpURLConnection connection = connectionFactory.openConnection(url);
        connection.setRequestMethod(decorated.getMethod().name());
        // Timeouts are read from the original request, not the decorated one, and fall back to
        // config when the request leaves them null.
        connection.setConnectTimeout(request.getConnectTimeoutMs() != null
                ? request.getConnectTimeoutMs() : config.connectTimeoutMs());
        connection.setReadTimeout(request.getReadTimeoutMs() != null
                ? request.getReadTimeoutMs() : config.readTimeoutMs());
        // Redirects are not followed, so a 3xx reaches the caller as an ordinary response.
        connection.setInstanceFollowRedirects(false);

        applyHeaders(connection, request, decorated, authHeader);
        applyBody(connection, decorated);

        try {
            HttpResponse response = readResponse(connection, decorated.getMethod());
            long durationMs = (System.nanoTime() - startTime) / 1_000_000;
            Log2.info(logger, "LCQ-Core", "networking",
                    "response " + response.statusCode() + " in " + durationMs + "ms for " + sanitized);
            return response;
        } finally {
            // Runs whether readResponse returns or throws.
            connection.disconnect();
        }
    }

    /**
     * Joins base URL and endpoint with exactly one slash. All trailing slashes are stripped from
     * the base and all leading ones from the endpoint, so a base ending in "/api/" with endpoint
     * "/users" gives ".../api/users". Query entries become key=value via QueryParamEncoder and are
     * joined with "&". An empty map adds no "?".
     */
    public final URL buildUrl(HttpRequest request) throws MalformedURLException {
        String endpoint = StringsKt.trimStart(request.getEndpoint(), '/');
        String query = request.getQueryParams().isEmpty()
                ? ""
                : "?" + CollectionUtils2.joinToString(request.getQueryParams().entrySet(), "&", null, null, 0, null, QueryParamEncoder.INSTANCE, 30, null);
        String url = StringsKt.trimEnd(config.baseUrl(), '/') + "/" + endpoint + query;
        return new URL(url);
    }

    /**
     * setRequestProperty replaces any earlier value for the same key, so later writes win. A
     * header in both requests keeps the original's value. Authorization, set last, overrides any
     * Authorization from either request. A null authHeader leaves what the requests supplied.
     */
    public final void applyHeaders(HttpURLConnection connection, HttpRequest original,
            HttpRequest decorated, String authHeader) {
        for (Map.Entry<String, String> header : decorated.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : original.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (authHeader != null) {
            connection.setRequestProperty("Authorization", authHeader);
        }
    }

    /**
     * A null body leaves doOutput unset, so no output stream, streaming mode or body Content-Type
     * is applied.
     */
    public final void applyBody(HttpURLConnection connection, HttpRequest request)
            throws NetworkException {
        RequestBody body = request.getBody();
        if (body == null) {
            // No body → do not open the output stream.
            return;
        }

        connection.setDoOutput(true);

        // Compressed bodies are gzipped; otherwise the body is written raw.
        if (request.isCompress()) {
            writeGzipBody(connection, body);
        } else {
            writePlainBody(connection, body);
        }
    }

    /**
     * A known contentLength selects fixed-length streaming with that byte count. Null selects
     * chunked mode, where 0 asks HttpURLConnection for its default chunk size.
     */
    public final void writePlainBody(HttpURLConnection connection, RequestBody body) throws NetworkException {
        // Length known → fixed; otherwise chunked.
        Long length = body.contentLength();
        if (length != null) {
            connection.setFixedLengthStreamingMode(length);
        } else {
            connection.setChunkedStreamingMode(0);
        }
        // The body's Content-Type is only a fallback: a Content-Type already set by applyHeaders
        // is kept.
        if (body.getContentType() != null && connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", body.getContentType());
        }
        writeBody(connection, "", new PlainBodyWriter(body));
    }

    public final void writeGzipBody(HttpURLConnection connection, RequestBody body)
            throws NetworkException {
        // Compressed length is not known up front → set Content-Encoding and use
        // chunked streaming. The inner body is streamed through GZIPOutputStream.
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setChunkedStreamingMode(0);
        if (body.getContentType() != null && connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", body.getContentType());
        }
        writeBody(connection, "compressed", new GzipBodyWriter(body));
    }

    /**
     * Opens the output stream, lets writeBlock stream into it, and closes it, passing closeWith
     * the pending throwable or null. phaseWord only shapes messages: "" yields "IO error writing
     * body" and "compressed" yields "IO error writing compressed body". The connection is
     * disconnected here because this write happens outside execute's finally.
     */
    public final void writeBody(HttpURLConnection connection, String phaseWord, Function1<OutputStream, Unit> writeBlock)
            throws NetworkException {
        String phase = phaseWord.length() > 0 ? " " + phaseWord : "";
        try {
            OutputStream os = connection.getOutputStream();
            try {
                // The writers rethrow IOException without declaring it, and the IOException catch
                // below still receives it.
                writeBlock.invoke(os);
            } catch (Throwable t) {
                CloseableUtil.closeWith(os, t);
                throw t;
            }
            // Closing also flushes the gzip trailer on the compressed path.
            CloseableUtil.closeWith(os, null);
        } catch (IOException e) {
            connection.disconnect();
            Log2.warn(logger, "LCQ-Core", "networking",
                    "IO error writing" + phase + " body: " + e.getMessage());
            throw new NetworkException("IO error writing" + phase + " request body", e);
        }
    }

    /**
     * The body is null for HEAD, 204 and 304, and for an error status whose error stream is null.
     * Status 400 and above reads the error stream; below 400 reads the input stream. Failing to
     * get the code or open the input stream becomes NetworkException.
     */
    public final HttpResponse readResponse(HttpURLConnection connection, HttpMethod method)
            throws NetworkException {
        int statusCode;
        try {
            statusCode = connection.getResponseCode();
        } catch (IOException e) {
            Log2.warn(logger, "LCQ-Core", "networking",
                    "IO error reading response code: " + e.getMessage());
            throw new NetworkException("IO error reading response code", e);
        }

        // Collect response headers; lowercase keys.
        List<Map.Entry<String, List<String>>> filteredEntries = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // Drops the null-key entry HttpURLConnection uses for the status line, and drops
            // entries with empty value lists.
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                filteredEntries.add(entry);
            }
        }
        Map<String, Object> responseHeaders = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : filteredEntries) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            // Two keys differing only in case collapse to one lowercase entry, and the later value
            // replaces the earlier.
            responseHeaders.put(key.toLowerCase(Locale.ROOT), CollectionUtils2.joinValues(values));
        }

        byte[] body = null;
        // HEAD / 204 / 304 carry no body.
        boolean hasNoBody = method == HttpMethod.HEAD
                || statusCode == 204
                || statusCode == 304;
        if (!hasNoBody) {
            InputStream stream = statusCode >= 400
                    ? connection.getErrorStream()
                    : null;
            if (statusCode < 400) {
                try {
                    stream = connection.getInputStream();
                } catch (IOException e) {
                    Log2.warn(logger, "LCQ-Core", "networking",
                            "IO error opening inputStream: " + e.getMessage());
                    throw new NetworkException("IO error opening response stream", e);
                }
            }
            if (stream != null) {
                try {
                    body = readBodyLimited(stream, config.maxResponseBytes());
                } catch (Throwable t) {
                    CloseableUtil.closeWith(stream, t);
                    throw t;
                }
                CloseableUtil.closeWith(stream, null);
            }
        }
        return new HttpResponse(statusCode, responseHeaders, body);
    }

    /**
     * Reads the response body, enforcing the {@link HttpConfig#maxResponseBytes()} cap:
     * a body larger than the cap is rejected as {@link NetworkException} rather than
     * silently truncated.
     */
    public final byte[] readBodyLimited(InputStream stream, int maxBytes) throws NetworkException {
        // Read at most cap+1 bytes: an N==cap answer is a legitimate complete body, and reading
        // one byte past the cap is the cheap way to detect a longer (>cap) response.
        byte[] buffer = new byte[maxBytes + 1];
        // With maxBytes 10, a 10-byte body ends at total 10, the next read returns -1, and 10
        // bytes come back. An 11-byte body reaches total 11 and throws. The check fires as soon as
        // total passes maxBytes, so a read with zero space left never happens.
        int total = 0;
        int read;
        while (true) {
            int remaining = buffer.length - total;
            try {
                read = stream.read(buffer, total, remaining);
            } catch (IOException e) {
                Log2.warn(logger, "LCQ-Core", "networking",
                        "IO error reading response body: " + e.getMessage());
                throw new NetworkException("IO error reading response body", e);
            }
            if (read == -1) break;
            total += read;
            if (total > maxBytes) {
                Log2.warn(logger, "LCQ-Core", "networking",
                        "response exceeds maxResponseBytes (" + maxBytes + ") — aborting read");
                throw new NetworkException(
                        "Response body exceeds maximum allowed size of " + maxBytes + " bytes");
            }
        }
        // Trims the buffer, which holds maxBytes+1 bytes whatever the body size, to the bytes
        // read. An empty body returns a zero-length array.
        return Arrays.copyOf(buffer, total);
    }

    /**
     * Suspends until online according to the given choice: fails fast with
     * {@link OfflineException}, or parks on the connectivity gate until it turns
     * online. Throws {@link ConnectivityInterruptedException} when the thread is
     * interrupted while parked, with the interrupt flag re-set.
     */
    public final void awaitConnectivity(Choice choice)
            throws ConnectivityInterruptedException, OfflineException {
        // When already online the choice is ignored. A choice that is neither FirstChoice nor
        // SecondChoice returns without waiting.
        if (connectivity.isOnline()) {
            return;
        }
        if (choice instanceof Choice.FirstChoice) {
            Log2.info(logger, "LCQ-Core", "networking",
                    "offline gate: FailFast — throwing OfflineException");
            throw new OfflineException("Device is offline", null);
        }
        if (choice instanceof Choice.SecondChoice) {
            Log2.info(logger, "LCQ-Core", "networking",
                    "offline gate: WaitIndefinitely — parking");
            try {
                connectivity.awaitOnline();
            } catch (InterruptedException e) {
                // Re-sets the interrupt flag that was cleared when InterruptedException was
                // thrown, so callers further up can still see it.
                Thread.currentThread().interrupt();
                Log2.info(logger, "LCQ-Core", "networking", "offline wait interrupted");
                throw new ConnectivityInterruptedException(e);
            }
            Log2.info(logger, "LCQ-Core", "networking",
                    "offline gate: WaitIndefinitely released — online");
        }
    }

    /**
     * Logs the error with its throwable and forwards phase and ordinal to diagnostics. execute
     * passes 0 for decorate and 1 for sign.
     */
    public final void reportFailure(String phase, Throwable error, int ordinal) {
        Log2.error(logger, "LCQ-Core", "networking",
                phase + " failure: " + error.getMessage(), error);
        Diagnostics2.report(diagnostics, error, "networking", phase, ordinal);
    }
}
