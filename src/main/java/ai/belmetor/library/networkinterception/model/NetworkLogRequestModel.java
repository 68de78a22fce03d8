/*
 * Holds the request part of a network log: headers, method, content length and body, each of which
 * may be null. newBuilder copies the model and wraps the copy in a Builder. The Builder's setters
 * write through to that held copy, and build returns it as is. Subclasses extend this pattern by
 * copying these fields through the copy constructor and adding their own fields.
 */
package ai.belmetor.library.networkinterception.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class NetworkLogRequestModel {


    @Nullable
    private Map<String, String> headers;
    @Nullable
    private String method;
    /**
     * Boxed so that an unknown length stays null rather than 0.
     */
    @Nullable
    private Long contentLength;
    @Nullable
    private String body;


    public NetworkLogRequestModel() {

    }

    /**
     * A shallow copy. The headers map object is shared, so changing its entries through either
     * model shows up in both.
     */
    public NetworkLogRequestModel(@NonNull NetworkLogRequestModel originalModel) {
        this();
        this.headers = originalModel.headers;
        this.body = originalModel.body;
        this.contentLength = originalModel.contentLength;
        this.method = originalModel.method;
    }

    @Nullable
    public final String getBody() {
        return body;
    }

    @Nullable
    public final Long getContentLength() {
        return contentLength;
    }

    @Nullable
    public final Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public final String getMethod() {
        return method;
    }


    public final void setBody(@Nullable String body) {
        this.body = body;
    }

    public final void setContentLength(@Nullable Long contentLength) {
        this.contentLength = contentLength;
    }

    public final void setHeaders(@Nullable Map<String, String> headers) {
        this.headers = headers;
    }

    public final void setMethod(@Nullable String method) {
        this.method = method;
    }

    @NonNull
    public Builder newBuilder() {
        // Subclasses override this method to return their own Builder, so NetworkLogModel.Builder
        // keeps the concrete request type when it copies a request.
        return new Builder(new NetworkLogRequestModel(this));
    }

    public static class Builder {
        @NonNull
        private final NetworkLogRequestModel holder;

        public Builder() {
            this(new NetworkLogRequestModel());
        }

        /**
         * Wraps the given model without copying it. Setters on this builder change that exact
         * object.
         */
        public Builder(@NonNull NetworkLogRequestModel holder) {
            this.holder = holder;
        }
        
        @NonNull
        public NetworkLogRequestModel build(){
            // Returns the wrapped model itself. Calling build twice gives the same instance.
            return holder;   
        }

        @Nullable
        public final String getBody() {
            return holder.getBody();
        }

        @Nullable
        public final Long getContentLength() {
            return holder.getContentLength();
        }

        @Nullable
        public final Map<String, String> getHeaders() {
            return holder.getHeaders();
        }

        @Nullable
        public final String getMethod() {
            return holder.getMethod();
        }

        @NonNull
        public final Builder setBody(@Nullable String body) {
            holder.setBody(body);
            return this;
        }

        @NonNull
        public final Builder setContentLength(@Nullable Long length) {
            holder.setContentLength(length);
            return this;
        }

        @NonNull
        public final Builder setHeaders(@Nullable Map<String, String> headers) {
            holder.setHeaders(headers);
            return this;
        }
    
        @NonNull
        public final Builder setMethod(@Nullable String method) {
            holder.setMethod(method);
            return this;
        }
        
        
    }
}
