/*
 * Holds one logged network call: a client id, a URL, start time, duration, optional injectable
 * headers and optional request and response parts. Edits go through newBuilder, which copies the
 * top-level fields and turns the request and response into builders of their own. Builder.build
 * writes the results of those sub-builders back into its held model and returns that same
 * instance. Because of this, setters on the model or builder after build still change the model
 * that was returned.
 */
package ai.belmetor.library.networkinterception.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NetworkLogModel {
    private int clientId;
    /**
     * Starts at -1, meaning not yet set. It stays there until a setter or the copy constructor
     * assigns a real value.
     */
    private long startTimestampMs;
    /**
     * Has no start value, so it begins at 0.
     */
    private long durationMus;
    @NonNull
    private String url;
    @Nullable
    private NetworkLogW3CExternalTraceIdInfo injectableHeaders;
    @Nullable
    private NetworkLogRequestModel request;
    @Nullable
    private NetworkLogResponseModel response;
    /**
     * Begins as false in a new model.
     */
    private boolean userModified;

    public NetworkLogModel(
            int clientId,
            @NonNull String url) {
        this.clientId = clientId;
        this.url = url;
        this.startTimestampMs = -1L;
    }

    /**
     * A shallow copy. The header info, request and response references are shared with the source,
     * not duplicated.
     */
    public NetworkLogModel(@NonNull NetworkLogModel originalModel) {
        this(originalModel.getClientId(),
                originalModel.getUrl());

        this.startTimestampMs = originalModel.getStartTimestampMs();
        this.durationMus = originalModel.getDurationMus();
        this.injectableHeaders = originalModel.getInjectableHeaders();
        this.request = originalModel.getRequest();
        this.response = originalModel.getResponse();
        this.userModified = originalModel.getUserModified();
    }

    public final int getClientId() {
        return clientId;
    }

    public final long getDurationMus() {
        return durationMus;
    }

    @Nullable
    public final NetworkLogW3CExternalTraceIdInfo getInjectableHeaders() {
        return injectableHeaders;
    }

    @Nullable
    public final NetworkLogRequestModel getRequest() {
        return request;
    }

    @Nullable
    public final NetworkLogResponseModel getResponse() {
        return response;
    }

    public final long getStartTimestampMs() {
        return startTimestampMs;
    }

    @NonNull
    public final String getUrl() {
        return url;
    }

    public final boolean getUserModified() {
        return userModified;
    }


    public final void setClientId(int clientId) {
        this.clientId = clientId;
    }
    
    public final void setDurationMus(long durationMus) {
        this.durationMus = durationMus;
    }

    public final void setInjectableHeaders(NetworkLogW3CExternalTraceIdInfo injectableHeaders) {
        this.injectableHeaders = injectableHeaders;
    }

    public final void setRequest(NetworkLogRequestModel request) {
        this.request = request;
    }

    public final void setResponse(NetworkLogResponseModel response) {
        this.response = response;
    }

    public final void setStartTimestampMs(long startedAt) {
        this.startTimestampMs = startedAt;
    }

    public final void setUrl(@NonNull String url) {
        this.url = url;
    }

    public final void setUserModified(boolean userModified) {
        this.userModified = userModified;
    }

    @NonNull
    public Builder newBuilder() {
        // The copy keeps this model untouched. The Builder constructor then makes separate copies
        // of the request and response through their own newBuilder methods.
        return new Builder(new NetworkLogModel(this));
    }

    /**
     * Keeps the model being edited and optional request and response builders. The sub-builders
     * stay detached from the model until build stores what they produce.
     */
    public static class Builder {
        @NonNull
        private NetworkLogModel holder;
        /**
         * Captured once at construction, while setClient only changes the held model. For example,
         * after new Builder(5, url).setClient(7), getClientId() returns 5 but
         * build().getClientId() returns 7.
         */
        private final int clientId;

        @Nullable
        private NetworkLogRequestModel.Builder requestBuilder;
        @Nullable
        private NetworkLogResponseModel.Builder responseBuilder;

        public Builder(int clientId, @NonNull String url) {
            this(new NetworkLogModel(clientId, url));
        }

        public Builder(@NonNull NetworkLogModel targetModel) {
            this.holder = targetModel;
            this.clientId = this.holder.getClientId();
            // Each part gets its own builder over a fresh copy, so the request and response of the
            // source model are not changed by edits here.
            this.requestBuilder = this.holder.getRequest() == null ? null : this.holder.getRequest().newBuilder();
            this.responseBuilder = this.holder.getResponse() == null ? null : this.holder.getResponse().newBuilder();
        }

        @NonNull
        public NetworkLogModel build() {
            // Overwrites the held request and response with what the sub-builders produce. A null
            // builder clears that part, even if the model had one before.
            holder.setRequest(requestBuilder == null ? null : requestBuilder.build());

            holder.setResponse(responseBuilder == null ? null : responseBuilder.build());

            return holder;
        }

        public final int getClientId() {
            return clientId;
        }

        public final long getDurationMus() {
            return holder.getDurationMus();
        }

        @Nullable
        public final NetworkLogW3CExternalTraceIdInfo getInjectableHeaders() {
            return holder.getInjectableHeaders();
        }

        @Nullable
        public final NetworkLogRequestModel.Builder getRequestBuilder() {
            return requestBuilder;
        }

        @Nullable
        public final NetworkLogResponseModel.Builder getResponseBuilder() {
            return responseBuilder;
        }


        public final long getStartTimestampMs() {
            return holder.getStartTimestampMs();
        }

        @NonNull
        public final String getUrl() {
            return holder.getUrl();
        }

        public final boolean getUserModified() {
            return holder.getUserModified();
        }


        @NonNull
        public final Builder setClient(int clientId) {
            this.holder.setClientId(clientId);
            return this;
        }

        /**
         * Not final, unlike most setters here, so a subclass builder may override it.
         */
        @NonNull
        public Builder setDurationMus(long duration) {
            holder.setDurationMus(duration);
            return this;
        }

        @NonNull
        public final Builder setInjectableHeaders(@Nullable NetworkLogW3CExternalTraceIdInfo injectableHeaders) {
            this.holder.setInjectableHeaders(injectableHeaders);
            return this;
        }

        /**
         * Has the same effect as setRequestBuilder, but returns nothing, so it cannot be chained.
         */
        public final void assignRequestBuilder(NetworkLogRequestModel.Builder requestBuilder) {
            this.requestBuilder = requestBuilder;
        }

        @NonNull
        public final Builder setRequestBuilder(@Nullable NetworkLogRequestModel.Builder requestBuilder) {
            // Replacing or nulling the builder decides what build stores. Setting null drops the
            // request from the built model.
            this.requestBuilder = requestBuilder;
            return this;
        }

        @NonNull
        public final Builder setResponseBuilder(@Nullable NetworkLogResponseModel.Builder responseBuilder) {
            this.responseBuilder = responseBuilder;
            return this;
        }

        /**
         * Also overridable. Storing -1 puts the value back to its unset marker.
         */
        @NonNull
        public Builder setStartTimeStampMs(long timeMs) {
            holder.setStartTimestampMs(timeMs);
            return this;
        }

        @NonNull
        public final Builder setUrl(@NonNull String url) {
            this.holder.setUrl(url);
            return this;
        }

        @NonNull
        public final Builder setUserModified(boolean modified) {
            this.holder.setUserModified(modified);
            return this;
        }
    }


}
