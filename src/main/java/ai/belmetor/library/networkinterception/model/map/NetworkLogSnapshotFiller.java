package ai.belmetor.library.networkinterception.model.map;

import ai.belmetor.library.fill.Filler;
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;

import java.util.HashMap;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;


/**
 * fill an existing NetworkLog.Builder with attributes from an existing NetworkLogSnapshot
 */
public final class NetworkLogSnapshotFiller implements Filler<NetworkLogModel.Builder, NetworkLogSnapshot> {

    /**
     * To detect if user modified an existing NetworkLog.Builder using an existing NetworkLogSnapshot
     *
     * @param builder {@link NetworkLogModel.Builder}
     * @param snapshot {@link NetworkLogSnapshot}
     * @return {@link Boolean}
     */
    private boolean hasDifferences(NetworkLogModel.Builder builder, NetworkLogSnapshot snapshot) {
        // Checks stop at the first mismatch. A missing response code counts as 0, as in the
        // snapshot.
        if (!Intrinsics.areEqual(snapshot.getUrl(), builder.getUrl()))
            return true;
        // Snapshot headers go back through toStringHeaders before the comparison. An empty
        // snapshot map becomes null, so it matches a null builder map but not an empty one.
        if (!Intrinsics.areEqual(toStringHeaders(snapshot.getRequestHeaders()), builder.getRequestBuilder() == null ? null : builder.getRequestBuilder().getHeaders()))
            return true;
        if (!Intrinsics.areEqual(snapshot.getRequestBody(), builder.getRequestBuilder() == null ? null : builder.getRequestBuilder().getBody()))
            return true;
        if (!Intrinsics.areEqual(toStringHeaders(snapshot.getResponseHeaders()), builder.getResponseBuilder() == null ? null : builder.getResponseBuilder().getHeaders()))
            return true;
        Integer responseCode = builder.getResponseBuilder() == null ? null : builder.getResponseBuilder().getResponseCode();
        if (snapshot.getResponseCode() != (responseCode == null ? 0 : responseCode))
            return true;
        return !Intrinsics.areEqual(snapshot.getResponse(), builder.getResponseBuilder() == null ? null : builder.getResponseBuilder().getBody());

    }

    /**
     * converts the header values to strings, returning null for a null or empty map
     *
     * @param originalHeader {@link Map}
     * @return {@link Map}
     */
    private Map<String, String> toStringHeaders(Map<String, Object> originalHeader) {

        // Null and empty input both give null, so the two cases look the same to callers.
        if (originalHeader == null)
            return null;

        Boolean isMapEmpty = originalHeader.isEmpty();
        if (!isMapEmpty) {

            Map<String, String> mapFile = new HashMap<>();

            for (Map.Entry<String, Object> Input : originalHeader.entrySet()) {
                // String.valueOf turns a null header value into the text "null".
                mapFile.put(Input.getKey(), String.valueOf(Input.getValue()));
            }
            return mapFile;
        } else {
            return null;
        }
    }

    /**
     * returns the request builder of a {@link NetworkLogModel.Builder}, creating and attaching one if missing
     *
     * @param builder {@link  NetworkLogModel.Builder}
     * @return {@link NetworkLogRequestModel.Builder}
     */
    private NetworkLogRequestModel.Builder getOrCreateRequestBuilder(NetworkLogModel.Builder builder) {
        NetworkLogRequestModel.Builder builder2;

        builder2 = builder.getRequestBuilder();

        if (builder2 != null) {
            return builder2;
        } else {
            builder2 = new NetworkLogRequestModel.Builder();
            builder.setRequestBuilder(builder2);
            return builder2;
        }
    }

    /**
     * returns the response builder of a {@link NetworkLogModel.Builder}, creating and attaching one if missing
     *
     * @param builder {@link  NetworkLogModel.Builder}
     * @return {@link NetworkLogResponseModel.Builder}
     */
    private NetworkLogResponseModel.Builder getOrCreateResponseBuilder(NetworkLogModel.Builder builder) {
        NetworkLogResponseModel.Builder builder2;

        builder2 = builder.getResponseBuilder();

        if (builder2 != null)
            return builder2;
        else {
            builder2 = new NetworkLogResponseModel.Builder();
            builder.setResponseBuilder(builder2);
            return builder2;
        }
    }

    /**
     * fill a {@link NetworkLogModel.Builder} with a {@link NetworkLogSnapshot}
     *
     * @param builder  {@link NetworkLogModel.Builder}
     * @param snapshot {@link NetworkLogSnapshot}
     */
    @Override
    public void fill(NetworkLogModel.Builder builder, NetworkLogSnapshot snapshot) {
        // Must run before the setters below overwrite the builder. Otherwise the comparison would
        // always find the two equal.
        builder.setUserModified(hasDifferences(builder, snapshot));

        // A null snapshot URL keeps the builder's URL. Headers and bodies below are overwritten
        // even when the snapshot holds null.
        if (snapshot.getUrl() != null)
            builder.setUrl(snapshot.getUrl());

        // After fill, the builder always has both a request and a response builder, created here
        // if absent.
        NetworkLogRequestModel.Builder requestBuilder = getOrCreateRequestBuilder(builder);

        requestBuilder.setHeaders(toStringHeaders(snapshot.getRequestHeaders()));

        requestBuilder.setBody(snapshot.getRequestBody());

        NetworkLogResponseModel.Builder responseBuilder = getOrCreateResponseBuilder(builder);

        responseBuilder.setHeaders(toStringHeaders(snapshot.getResponseHeaders()));

        responseBuilder.setBody(snapshot.getResponse());

        responseBuilder.setResponseCode(snapshot.getResponseCode());
    }
}
