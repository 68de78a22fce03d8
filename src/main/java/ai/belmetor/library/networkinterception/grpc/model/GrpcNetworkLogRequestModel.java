/*
 * Adds a nullable method string to the generic request log. newBuilder copies the model, keeping
 * that string, and wraps the copy in a Builder. The Builder's setGRPCMethod writes directly into
 * the held copy, and build returns that same object. The no-arg Builder starts from an empty model
 * through the public marker constructor, because the plain constructor is private.
 */
package ai.belmetor.library.networkinterception.grpc.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class GrpcNetworkLogRequestModel extends NetworkLogRequestModel {
    @Nullable
    private String grpcMethod;

    private GrpcNetworkLogRequestModel() {
        super();
    }

    // Marker-taking constructor exposes the private one to the builder.
    public GrpcNetworkLogRequestModel(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The base fields are always copied. The method string comes along only when the source is
     * this subtype; otherwise it stays null.
     */
    private GrpcNetworkLogRequestModel(@NonNull NetworkLogRequestModel originalModel) {
        super(originalModel);
        if (originalModel instanceof GrpcNetworkLogRequestModel) {
            grpcMethod = ((GrpcNetworkLogRequestModel) originalModel).grpcMethod;
        }
    }

    @Nullable
    public final String getGrpcMethod() {
        return grpcMethod;
    }

    @NonNull
    public GrpcNetworkLogRequestModel.Builder newBuilder() {
        // Overrides the base newBuilder with a narrower return type, so callers get setGRPCMethod
        // without casting. The copy keeps the original unchanged.
        return new Builder(new GrpcNetworkLogRequestModel(this));
    }

    public static final class Builder extends NetworkLogRequestModel.Builder {
        @NonNull
        private final GrpcNetworkLogRequestModel holder;


        public Builder() {
            this(new GrpcNetworkLogRequestModel((DefaultConstructorMarker) null));
        }

        public Builder(@NonNull GrpcNetworkLogRequestModel targetModel) {
            super(targetModel);
            this.holder = targetModel;
        }

        @NonNull
        public GrpcNetworkLogRequestModel build() {
            return holder;
        }

        @Nullable
        public final String getGrpcMethod() {
            return holder.getGrpcMethod();
        }

        @NonNull
        public final GrpcNetworkLogRequestModel.Builder setGRPCMethod(@Nullable String method) {
            holder.grpcMethod = method;
            return this;
        }
    }
}
