/*
 * Adds a server-error flag to the generic response log and follows the same copy-then-build
 * pattern as the base model. newBuilder copies the model, including the flag, and wraps the copy
 * in a Builder. The Builder mutates that one copy through its setters and returns it from build. A
 * model built from scratch or converted from a plain response starts with the flag set to false.
 */
package ai.belmetor.library.networkinterception.gql.model;

import androidx.annotation.NonNull;

import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GqlNetworkLogResponseModel extends NetworkLogResponseModel {

    /**
     * Holds the Java default of false until setIsServerError changes it.
     */
    private boolean isServerError;

    // Marker-taking constructors expose the private ones to the builder.
    public GqlNetworkLogResponseModel(DefaultConstructorMarker marker) {
        this();
    }

    private GqlNetworkLogResponseModel() {
        super();
    }

    public GqlNetworkLogResponseModel(NetworkLogResponseModel originalModel, DefaultConstructorMarker marker) {
        this(originalModel);
    }

    /**
     * Copies the base response fields first, then the flag only if the source is this subtype. Any
     * other source leaves the flag false.
     */
    private GqlNetworkLogResponseModel(NetworkLogResponseModel originalModel) {
        super(originalModel);
        if (originalModel instanceof GqlNetworkLogResponseModel) {
            isServerError = ((GqlNetworkLogResponseModel) originalModel).isServerError;
        }
    }

    public final boolean isServerError() {
        return isServerError;
    }

    @NonNull
    @Override
    public Builder newBuilder() {
        return new Builder(new GqlNetworkLogResponseModel(this));
    }

    public static final class Builder extends NetworkLogResponseModel.Builder {
        @NonNull
        private final GqlNetworkLogResponseModel holder;

        public Builder() {
            this(new GqlNetworkLogResponseModel((DefaultConstructorMarker) null));
        }

        public Builder(@NonNull GqlNetworkLogResponseModel targetModel) {
            super(targetModel);
            this.holder = targetModel;
        }

        /**
         * Lets a plain response model be upgraded to this subtype. The copy keeps the base fields
         * and starts with isServerError false.
         */
        public Builder(@NonNull NetworkLogResponseModel originalModel) {
            this(new GqlNetworkLogResponseModel(originalModel, null));
        }

        @NonNull
        @Override
        public GqlNetworkLogResponseModel build() {
            // Hands back the same object the setters write into, with no copy, so later setter
            // calls still affect the built model.
            return holder;
        }

        public final boolean isServerError() {
            return holder.isServerError();
        }

        @NonNull
        public final Builder setIsServerError(boolean isServerError) {
            holder.isServerError = isServerError;
            return this;
        }
    }
}
