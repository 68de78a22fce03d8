/*
 * Holds the response part of a network log: headers, body, content length, response code, and a
 * client-side throwable with its message. Each of these fields may be null. newBuilder copies the
 * model and wraps the copy in a Builder that edits it in place, and build returns the same
 * instance. Subclasses copy these six fields through the copy constructor and add their own.
 */
package ai.belmetor.library.networkinterception.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class NetworkLogResponseModel {

    @Nullable
    private Map<String, String> headers;
    @Nullable
    private String body;
    @Nullable
    private Long contentLength;
    /**
     * Null means no status code was recorded. This is kept separate from the client-side error
     * fields.
     */
    @Nullable
    private Integer responseCode;
    /**
     * Set independently of clientSideErrorMessage, so either can be present without the other.
     */
    @Nullable
    private Throwable clientSideThrowable;
    @Nullable
    private String clientSideErrorMessage;

    public NetworkLogResponseModel() {

    }

    /**
     * A shallow copy of all six fields. The headers map and the throwable are shared with the
     * source.
     */
    public NetworkLogResponseModel(@NonNull NetworkLogResponseModel originalModel) {
        this();
        this.headers = originalModel.headers;
        this.body = originalModel.body;
        this.contentLength = originalModel.contentLength;
        this.responseCode = originalModel.responseCode;
        this.clientSideThrowable = originalModel.clientSideThrowable;
        this.clientSideErrorMessage = originalModel.clientSideErrorMessage;
    }

    /**
     * Carries no nullability annotation, but it returns the same nullable field that the Builder's
     * getBody reports as nullable.
     */
    public final String getBody() {
        return body;
    }

    @Nullable
    public final String getClientSideErrorMessage() {
        return clientSideErrorMessage;
    }

    @Nullable
    public final Throwable getClientSideThrowable() {
        return clientSideThrowable;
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
    public final Integer getResponseCode() {
        return responseCode;
    }

    public final void setBody(@Nullable String body) {
        this.body = body;
    }

    public final void setClientSideErrorMessage(@Nullable String clientSideErrorMessage) {
        this.clientSideErrorMessage = clientSideErrorMessage;
    }

    public final void setClientSideThrowable(@Nullable Throwable clientSideThrowable) {
        this.clientSideThrowable = clientSideThrowable;
    }

    public final void setContentLength(@Nullable Long contentLength) {
        this.contentLength = contentLength;
    }

    public final void setHeaders(@Nullable Map<String, String> headers) {
        this.headers = headers;
    }

    public final void setResponseCode(@Nullable Integer responseCode) {
        this.responseCode = responseCode;
    }

    @NonNull
    public Builder newBuilder() {
        // Editing through the returned builder changes the copy only. Subclasses override this to
        // keep their extra fields.
        return new Builder(new NetworkLogResponseModel(this));
    }

    public static class Builder {
        @NonNull
        private final NetworkLogResponseModel holder;

        public Builder() {
            this(new NetworkLogResponseModel());
        }

        /**
         * Uses the passed model directly. The no-arg form passes a fresh model, where every field
         * is null.
         */
        public Builder(@NonNull NetworkLogResponseModel holder) {
            this.holder = holder;
        }

        @NonNull
        public NetworkLogResponseModel build() {
            // No copy is made, so setter calls after build still change the returned response.
            return holder;
        }

        @Nullable
        public final String getBody() {
            return holder.getBody();
        }

        @Nullable
        public final String getClientSideErrorMessage() {
            return holder.getClientSideErrorMessage();
        }

        @Nullable
        public final Throwable getClientSideThrowable() {
            return holder.getClientSideThrowable();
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
        public final Integer getResponseCode() {
            return holder.getResponseCode();
        }

        @NonNull
        public final Builder setBody(@Nullable String body) {
            holder.setBody(body);
            return this;
        }

        @NonNull
        public final Builder setClientSideErrorMessage(@Nullable String message) {
            holder.setClientSideErrorMessage(message);
            return this;
        }

        @NonNull
        public final Builder setClientSideThrowable(@Nullable Throwable throwable) {
            holder.setClientSideThrowable(throwable);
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
        public final Builder setResponseCode(@Nullable Integer code) {
            // Passing null clears a code that was set before.
            holder.setResponseCode(code);
            return this;
        }
        
    }
}
