/*
 * Adds two nullable error details, an integer client code and a server message string, to the
 * generic response log. newBuilder copies the model with both extra fields and wraps the copy in a
 * Builder. The Builder sets fields straight on that held copy and returns the same object from
 * build. A builder made with no arguments starts from an empty model, where every field is null.
 */
package ai.belmetor.library.networkinterception.grpc.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class GrpcNetworkLogResponseModel extends NetworkLogResponseModel {
    /**
     * Boxed so that null can mean no code was recorded, which is distinct from a code of 0.
     */
    @Nullable
    private Integer clientErrorCode;
    @Nullable
    private String serverErrorMessage;
    

    private GrpcNetworkLogResponseModel() {
        super();
    }

    // Marker-taking constructor exposes the private one to the builder.
    public GrpcNetworkLogResponseModel(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The two extra fields carry over only when the source is this subtype. A plain response copy
     * leaves both null while keeping the base fields.
     */
    private GrpcNetworkLogResponseModel(@NonNull NetworkLogResponseModel originalModel) {
        super(originalModel);
        if (originalModel instanceof GrpcNetworkLogResponseModel) {
            clientErrorCode = ((GrpcNetworkLogResponseModel) originalModel).clientErrorCode;
            serverErrorMessage = ((GrpcNetworkLogResponseModel) originalModel).serverErrorMessage;
        }
    }

    @Nullable
    public final Integer getClientErrorCode() {
        return clientErrorCode;
    }

    @Nullable
    public final String getServerErrorMessage() {
        return serverErrorMessage;
    }


    @NonNull
    public GrpcNetworkLogResponseModel.Builder newBuilder() {
        // Builds on a copy, so clearing or changing error details through the builder leaves this
        // model as it was.
        return new Builder(new GrpcNetworkLogResponseModel(this));
    }

    public static final class Builder extends NetworkLogResponseModel.Builder {
        @NonNull
        private final GrpcNetworkLogResponseModel holder;


        public Builder() {
            this(new GrpcNetworkLogResponseModel((DefaultConstructorMarker) null));
        }

        public Builder(@NonNull GrpcNetworkLogResponseModel targetModel) {
            super(targetModel);
            this.holder = targetModel;
        }

        @NonNull
        public GrpcNetworkLogResponseModel build() {
            // No copy is made. A setClientErrorCode or setServerErrorMessage call after build
            // still shows up in the object that was returned.
            return holder;
        }

        @Nullable
        public final Integer getClientErrorCode() {
            return holder.getClientErrorCode();
        }

        @Nullable
        public final String getServerErrorMessage() {
            return holder.getServerErrorMessage();
        }
        
        @NonNull
        public final Builder setClientErrorCode(@Nullable Integer code) {
            // Passing null clears a previously set code.
            holder.clientErrorCode = code;
            return this;
        }

        @NonNull
        public final Builder setServerErrorMessage(@Nullable String message) {
            holder.serverErrorMessage = message;
            return this;
        }
    }
}
