package unnamed;

import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener;
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot;
import ai.belmetor.library.map.Mapper;

import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * A sanitizer that passes network logs through a NetworkLogListener and rejects results
 * that drop the URL.
 */
public final class NetworkLogSanitizer implements UntypedSanitizer {

    public final NetworkLogListener listener;
    public final Mapper mapper;
    public final ErrorLogger logger;

    /**
     * Constructor to initialize the sanitizer with a custom NetworkLogListener,
     * a Mapper for transforming data, and an ErrorLogger for logging any issues during the sanitization process.
     *
     * @param listener The listener to intercept and potentially modify network logs.
     * @param mapper The mapper used to transform the data into a format that can be passed to the listener.
     * @param logger The logger used to record errors or important events.
     */
    public NetworkLogSanitizer(NetworkLogListener listener, Mapper mapper, ErrorLogger logger) {
        this.listener = listener;
        this.mapper = mapper;
        this.logger = logger;
    }

    /**
     * Sanitizes the network request by applying the listener to modify the network log,
     * ensuring the necessary properties (like the URL) are not removed.
     *
     * @param networkTransaction The network transaction to be sanitized.
     * @return The sanitized network transaction, or null if sanitization fails.
     */
    @Nullable
    public NetworkTransaction sanitizeRequest(@NotNull NetworkTransaction networkTransaction) {
        // Map the network transaction to a snapshot
        NetworkLogSnapshot snapshot =
                listener.onNetworkLogCaptured(
                        (NetworkLogSnapshot)mapper.map(networkTransaction));

        // A listener returning null drops the log; this returns null without logging an error.
        if (snapshot != null) {
            // Update the network transaction from the snapshot
            NetworkTransaction sanitized =
                    TransactionSnapshotMerger.merge(networkTransaction, snapshot);

            // A result without a URL is rejected
            if (sanitized.getUrl() == null) {
                // The listener may change fields but not clear the URL; such a result is dropped.
                sanitized = null;
            }
            // A null merge result takes the same path and logs the same error.
            if (sanitized == null) {
                logger.logError(
                        "Removing URL property from the network request is not allowed. Please contact support for more information.");
                return null;
            }
            return sanitized;
        } else {
            return null;
        }
    }

    /** Delegates to {@link #sanitizeRequest}. */
    @Override
    public Object sanitize(Object networkTransaction) {
        // Input of any other type throws ClassCastException.
        return sanitizeRequest((NetworkTransaction)networkTransaction);
    }
}
