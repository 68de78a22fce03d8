/*
 * Holds a fixed description of an HTTP call: method, endpoint, headers, query parameters, an
 * optional body, a compression flag and optional timeouts. It compares by value and prints every
 * field. The nested Builder collects these values with defaults of GET, an empty endpoint,
 * compression on and no timeouts. build passes the header and query maps through
 * MapBuilderKt.copyOf.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class HttpRequest {

    public final HttpMethod method;
    public final String endpoint;
    public final Map<String, String> headers;
    public final Map<String, String> queryParams;
    public final HttpRequestBody body;
    public final boolean compress;
    /**
     * Null means no timeout was given; Builder has no chaining setter for either timeout, only a
     * public field.
     */
    public final Integer connectTimeoutMs;
    public final Integer readTimeoutMs;

    public HttpRequest(HttpMethod method, String endpoint, Map headers, Map queryParams, HttpRequestBody body,
            boolean compress, Integer connectTimeoutMs, Integer readTimeoutMs) {
        // The getClass calls act as null checks: a null method, endpoint, headers or queryParams
        // throws NullPointerException, while body and both timeouts may be null.
        method.getClass();
        endpoint.getClass();
        headers.getClass();
        queryParams.getClass();
        this.method = method;
        this.endpoint = endpoint;
        this.headers = headers;
        this.queryParams = queryParams;
        this.body = body;
        this.compress = compress;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    public final HttpRequestBody getBody() {
        return this.body;
    }

    public final boolean isCompress() {
        return this.compress;
    }

    public final Integer getConnectTimeoutMs() {
        return this.connectTimeoutMs;
    }

    public final String getEndpoint() {
        return this.endpoint;
    }

    public final Map getHeaders() {
        return this.headers;
    }

    public final HttpMethod getMethod() {
        return this.method;
    }

    public final Map getQueryParams() {
        return this.queryParams;
    }

    public final Integer getReadTimeoutMs() {
        return this.readTimeoutMs;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpRequest)) {
            return false;
        }
        HttpRequest httpRequest = (HttpRequest) obj;
        // The method is compared by reference; the other object fields use null-safe equality.
        if (this.method != httpRequest.method) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) this.endpoint, (Object) httpRequest.endpoint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.headers, httpRequest.headers)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.queryParams, httpRequest.queryParams)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, httpRequest.body)) {
            return false;
        }
        if (this.compress != httpRequest.compress) {
            return false;
        }
        if (!Intrinsics.areEqual(this.connectTimeoutMs, httpRequest.connectTimeoutMs)) {
            return false;
        }
        if (true != Intrinsics.areEqual(this.readTimeoutMs, httpRequest.readTimeoutMs)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fields are chained with multiply-by-31 in the same order as equals. A null body or
        // timeout counts as 0, which keeps hashCode consistent with equals.
        int baseHash = (((((this.method.hashCode() * 31) + this.endpoint.hashCode()) * 31) + this.headers.hashCode()) * 31) + this.queryParams.hashCode();
        int readTimeoutHash = 0;
        int hashCode = (baseHash * 31) + (this.body == null ? 0 : this.body.hashCode());
        // Boolean.compare against false gives 1 for true and 0 for false.
        int compressHash = Boolean.compare(this.compress, false);
        int partialHash = (((hashCode * 31) + compressHash) * 31) + (this.connectTimeoutMs == null ? 0 : this.connectTimeoutMs.hashCode());
        if (this.readTimeoutMs != null) {
            readTimeoutHash = this.readTimeoutMs.hashCode();
        }
        return (partialHash * 31) + readTimeoutHash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HttpRequest(method=");
        sb.append((Object) this.method);
        sb.append(", endpoint=");
        sb.append(this.endpoint);
        sb.append(", headers=");
        sb.append((Object) this.headers);
        sb.append(", queryParams=");
        sb.append((Object) this.queryParams);
        sb.append(", body=");
        sb.append((Object) this.body);
        sb.append(", compress=");
        sb.append(this.compress);
        sb.append(", connectTimeoutMs=");
        sb.append((Object) this.connectTimeoutMs);
        sb.append(", readTimeoutMs=");
        sb.append((Object) this.readTimeoutMs);
        sb.append(')');
        return sb.toString();
    }

    public static final class Builder {
        public HttpRequestBody body;
        public Integer connectTimeoutMs;
        public Integer readTimeoutMs;
        /**
         * The endpoint defaults to empty; the request constructor accepts this because it rejects
         * only null.
         */
        public String endpoint = "";
        /**
         * LinkedHashMap keeps entries in insertion order; a repeated name replaces the earlier
         * value but keeps its first position.
         */
        public final Map headers = new LinkedHashMap();
        public final Map queryParams = new LinkedHashMap();
        public boolean compress = true;
        public HttpMethod method = HttpMethod.GET;

        public final Builder body(HttpRequestBody body) {
            this.body = body;
            return this;
        }

        public final Builder compress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public final Builder endpoint(String endpoint) {
            endpoint.getClass();
            this.endpoint = endpoint;
            return this;
        }

        public final Builder header(String name, String value) {
            name.getClass();
            value.getClass();
            this.headers.put(name, value);
            return this;
        }

        /**
         * Merges rather than replaces: names absent from map stay, and shared names take map's
         * values.
         */
        public final Builder headers(Map map) {
            map.getClass();
            this.headers.putAll(map);
            return this;
        }

        public final Builder method(HttpMethod method) {
            method.getClass();
            this.method = method;
            return this;
        }

        public final Builder queryParam(String name, String value) {
            name.getClass();
            value.getClass();
            this.queryParams.put(name, value);
            return this;
        }

        public final Builder queryParams(Map map) {
            map.getClass();
            this.queryParams.putAll(map);
            return this;
        }

        /**
         * Each call makes a new request from the builder's current state, so one builder can
         * produce several requests. Timeouts come only from the public fields.
         */
        public final HttpRequest build() {
            return new HttpRequest(this.method, this.endpoint, MapBuilderKt.copyOf(this.headers), MapBuilderKt.copyOf(this.queryParams), this.body, this.compress, this.connectTimeoutMs, this.readTimeoutMs);
        }
    }
}
