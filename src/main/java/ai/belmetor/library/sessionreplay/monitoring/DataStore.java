package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.internal.filestore.DataAggregator;
import ai.belmetor.library.internal.filestore.MultiSpanSelector;
import ai.belmetor.library.internal.filestore.SpanDirectory;

import java.util.concurrent.Future;

/**
 * Keeps the monitoring analytics of each span (session) on disk. One span is running at a time;
 * writes go to the running span's directory.
 */
public interface DataStore {
    /** Starts a new running span with the given id and creates its analytics file. */
    void startSpan(String spanId);

    /** Ends the running span, leaving the store with none. */
    void endSpan();

    /** Writes the data to its span without delay. */
    void scheduleFlush(SRAnalytics data);

    /** Writes the data to its span after a delay. */
    void flush(Object data);

    /** Reads the spans the selector picks, one aggregated result per span. */
    Future retrieveMultiSpans(DataAggregator dataAggregator, MultiSpanSelector selector);

    /** Deletes the spans the selector picks. */
    void deleteMultiSpans(MultiSpanSelector selector);

    /** Uses the given directory as the store's directory. */
    Future initStore(SpanDirectory store);

    /** Deletes every old span. */
    Future cleanse();

    /** Deletes every span and leaves the store with no running span. */
    Future shutdown();
}
