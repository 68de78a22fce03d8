/*
 * Adds a nullable query string to the generic request log while keeping the base copy-and-build
 * scheme. newBuilder first copies the model, carrying the query over because the source is this
 * subtype, then hands that copy to a Builder. The Builder's setters write straight into the copy
 * it holds, and build returns that same instance, so edits made through a builder never reach the
 * model it was created from.
 */
package ai.belmetor.library.networkinterception.gql.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GqlNetworkLogRequestModel extends NetworkLogRequestModel {
    @Nullable
    private String query;

    // Marker-taking constructors expose the private ones to the builder.
    public GqlNetworkLogRequestModel(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Reached only through the marker constructor, which the no-arg Builder uses to start an empty
     * model whose query is null.
     */
    private GqlNetworkLogRequestModel() {
        super();
    }

    public GqlNetworkLogRequestModel(NetworkLogRequestModel originalModel, DefaultConstructorMarker marker) {
        this(originalModel);
    }

    /**
     * The parent copy takes the base request fields. The query only carries over when the source
     * is already this subtype, so wrapping a plain request model gives a null query.
     */
    private GqlNetworkLogRequestModel(NetworkLogRequestModel originalModel) {
        super(originalModel);
        if (originalModel instanceof GqlNetworkLogRequestModel) {
            query = (((GqlNetworkLogRequestModel) originalModel).query);
        }
    }

    @Nullable
    public final String getQuery() {
        return query;
    }

    @NonNull
    @Override
    public Builder newBuilder() {
        return new Builder(new GqlNetworkLogRequestModel(this));
    }


    public static final class Builder extends NetworkLogRequestModel.Builder {
        @NonNull
        private final GqlNetworkLogRequestModel holder;

        public Builder() {
            this(new GqlNetworkLogRequestModel((DefaultConstructorMarker) null));
        }

        public Builder(@NonNull GqlNetworkLogRequestModel targetModel) {
            super(targetModel);
            this.holder = targetModel;
        }

        /**
         * Turns any request model into this subtype by copying it, so a plain model can gain a
         * query without being changed itself.
         */
        public Builder(@NonNull NetworkLogRequestModel originalModel) {
            this(new GqlNetworkLogRequestModel(originalModel, null));
        }

        @NonNull
        @Override
        public GqlNetworkLogRequestModel build() {
            return holder;
        }

        @Nullable
        public final String getQuery() {
            return holder.getQuery();
        }

        @NonNull
        public final Builder setQuery(@Nullable String query) {
            holder.query = query;
            return this;
        }

    }
}
