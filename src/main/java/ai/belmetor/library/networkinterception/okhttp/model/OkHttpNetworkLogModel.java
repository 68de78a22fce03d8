/*
 * An OkHttp network log model that adds a list of OkHttp events to NetworkLogModel. Its Builder
 * keeps a reference to one model instance: build attaches the request and response built from the
 * sub-builders and returns that same instance, and the event accessors read and write its field
 * directly. newBuilder wraps a copy of the model, and the copy holds the same event list
 * reference.
 */
package ai.belmetor.library.networkinterception.okhttp.model;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;

import java.util.List;

public final class OkHttpNetworkLogModel extends NetworkLogModel {

    private List<OkHttpEvent> events;

    private OkHttpNetworkLogModel(int snapshot, String session) {
        super(snapshot, session);
    }

    private OkHttpNetworkLogModel(NetworkLogModel model) {
        super(model);
        // Only an OkHttp model carries its events over; copying a plain NetworkLogModel leaves
        // events null.
        if (model instanceof OkHttpNetworkLogModel) {
            this.events = ((OkHttpNetworkLogModel) model).events;
        }
    }

    public final List<OkHttpEvent> getEvents() {
        return events;
    }

    @Override
    public OkHttpNetworkLogModel.Builder newBuilder() {
        return new OkHttpNetworkLogModel.Builder(new OkHttpNetworkLogModel(this));
    }

    public static final class Builder extends NetworkLogModel.Builder {

        private OkHttpNetworkLogModel model;

        @Override
        public OkHttpNetworkLogModel build() {
            NetworkLogRequestModel.Builder builder;
            NetworkLogResponseModel.Builder builder2;
            // The builder's own model is filled and returned, so calling build twice gives the
            // same object, with request and response rebuilt from the current sub-builders each
            // time.
            OkHttpNetworkLogModel okHttpNetworkLogModel = this.model;
            builder = this.getRequestBuilder();
            okHttpNetworkLogModel.setRequest(builder != null ? builder.build() : null);
            builder2 = this.getResponseBuilder();
            okHttpNetworkLogModel.setResponse(builder2 != null ? builder2.build() : null);
            return okHttpNetworkLogModel;
        }

        public final List<OkHttpEvent> getOkHttpEvents() {
            return this.model.getEvents();
        }


        /**
         * Builder constructor
         *
         * @param model OkHttpNetworkLogModel
         */
        public Builder(OkHttpNetworkLogModel model) {
            super(model);
            // Keeps a typed reference to the model that was also handed to the parent builder;
            // build and the event accessors work on this object.
            this.model = model;
        }

        /**
         * Public constructor
         *
         * @param model the network log model to copy
         */
        public Builder(NetworkLogModel model) {
            this(new OkHttpNetworkLogModel(model));
        }

        /**
         * Creates a builder backed by a new model
         */
        public Builder(int hash, String url) {
            this(new OkHttpNetworkLogModel(hash, url));
        }

        /**
         * @see NetworkLogModel.Builder#setDurationMus(long)
         */
        @Override
        public OkHttpNetworkLogModel.Builder setDurationMus(long durationMs) {
            // Duration only grows. With 500 stored, 300 and 500 are ignored, and 800 replaces it.
            Long nm = durationMs <= getDurationMus() ? null : durationMs;
            if (nm != null) {
                super.setDurationMus(nm.longValue());
            }
            return this;
        }

        /**
         * @see NetworkLogModel.Builder#setStartTimeStampMs(long)
         */
        @Override
        public synchronized OkHttpNetworkLogModel.Builder setStartTimeStampMs(long startTimeStampMs) {
            // Keeps the earliest start. A stored value of 0 or less counts as unset, so any value
            // is taken. With 1000 stored, 900 replaces it and 1100 is ignored. The method is
            // synchronized, so concurrent callers compare and set one at a time.
            Long timeStamp = getStartTimestampMs() <= 0 || startTimeStampMs < getStartTimestampMs()
                    ? startTimeStampMs
                    : null;

            if (timeStamp != null) {
                super.setStartTimeStampMs(timeStamp);
            }
            return this;
        }

        /**
         * set the OKhttp events
         *
         * @param events the events
         * @return The builder
         */
        public final OkHttpNetworkLogModel.Builder setOkHttpEvents(List<OkHttpEvent> events) {
            // Stores the caller's list reference in the model without copying it.
            this.model.events = events;
            return this;
        }
    }
}
