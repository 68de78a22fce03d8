/*
 * Keeps logged events in three framed-file partitions plus a screenshot partition, and streams
 * them into batches. writeStream picks a partition from the flags, measures the bytes each write
 * adds, and fires the overflow callback once the running total reaches the threshold. writeLogs
 * first checks the health of every partition and quarantines any unhealthy one, then copies each
 * healthy non-empty partition to the writer as a segment, zipping the screenshots. getDeletedTypes
 * empties all partitions and resets the counter and flag that checkOverflow shares with
 * writeStream.
 */
package unnamed;

import kotlin.io.CloseableKt;
import kotlin.ResultKt;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class LogHub implements Bucket {
    /**
     * Descriptors returned by getDeletedTypes, one per partition.
     */
    public static final PartitionDescriptor breadcrumbsType = new PartitionDescriptor(1, "BREADCRUMBS");
    public static final PartitionDescriptor telemetryType = new PartitionDescriptor(1, "TELEMETRY");
    public static final PartitionDescriptor multipurposeType = new PartitionDescriptor(1, "MULTIPURPOSE");
    public static final PartitionDescriptor screenshotsType = new PartitionDescriptor(1, "SCREENSHOTS");
    public static final Companion companion = new Companion(null);

    public final FramedFile breadcrumbs;
    public final FramedFile telemetry;
    public final FramedFile multipurpose;
    public final ScreenshotPartition screenshots;
    public final OverflowCallback overflowCallback;
    public final long overflowThreshold;
    public final LogSink2 logger;
    public final Diagnostics3 reporter;

    /**
     * Counts bytes added since the last getDeletedTypes; together with overflowNotified it limits
     * the overflow callback to one call between resets.
     */
    public final AtomicLong bytesStreamed = new AtomicLong(0L);
    public final AtomicBoolean overflowNotified = new AtomicBoolean(false);


    @Override
    public boolean hasData() {
        return breadcrumbs.size() > 0 || telemetry.size() > 0 || multipurpose.size() > 0 || screenshots.size() > 0;
    }


    @Override
    public Set getDeletedTypes() {
        // The set collects the types whose truncate or clear reported failure, not those that were
        // emptied, so an empty set means every partition was emptied.
        Set result = new LinkedHashSet();
        if (!truncatePartition(breadcrumbs, "BREADCRUMBS")) {
            result.add(breadcrumbsType);
        }
        if (!truncatePartition(telemetry, "TELEMETRY")) {
            result.add(telemetryType);
        }
        if (!truncatePartition(multipurpose, "MULTIPURPOSE")) {
            result.add(multipurposeType);
        }
        if (!screenshots.clear()) {
            result.add(screenshotsType);
        }
        // Resetting here restarts overflow counting, so the callback can fire again after the next
        // threshold crossing.
        bytesStreamed.set(0L);
        overflowNotified.set(false);
        return result;
    }

    public LogHub(FramedFile breadcrumbs, FramedFile telemetry, FramedFile multipurpose, ScreenshotPartition screenshots, OverflowCallback overflowCallback, long overflowThreshold, LogSink2 logger, Diagnostics3 reporter) {
        // Each getClass() call throws NullPointerException for a null argument; overflowThreshold
        // is a primitive and is not checked.
        breadcrumbs.getClass();
        telemetry.getClass();
        multipurpose.getClass();
        screenshots.getClass();
        overflowCallback.getClass();
        logger.getClass();
        reporter.getClass();
        this.breadcrumbs = breadcrumbs;
        this.telemetry = telemetry;
        this.multipurpose = multipurpose;
        this.screenshots = screenshots;
        this.overflowCallback = overflowCallback;
        this.overflowThreshold = overflowThreshold;
        this.logger = logger;
        this.reporter = reporter;
    }


    @Override
    public void writeLogs(BatchWriter writer) throws IOException, JSONException {
        writer.getClass();
        // All four checks run before any data is written, so failure entries for quarantined
        // partitions come before the segments. A quarantined partition has already been emptied
        // and is skipped below.
        boolean breadcrumbsHealthy = checkPartitionHealth(breadcrumbs, "BREADCRUMBS", SegmentId.breadcrumbs, writer);
        boolean telemetryHealthy = checkPartitionHealth(telemetry, "TELEMETRY", SegmentId.telemetry, writer);
        boolean multipurposeHealthy = checkPartitionHealth(multipurpose, "MULTIPURPOSE", SegmentId.multipurpose, writer);
        boolean screenshotsHealthy = checkScreenshotsHealth(writer);

        if (breadcrumbsHealthy && breadcrumbs.size() > 0) {
            writePartition(writer, SegmentId.breadcrumbs, breadcrumbs);
        }
        if (telemetryHealthy && telemetry.size() > 0) {
            writePartition(writer, SegmentId.telemetry, telemetry);
        }
        if (multipurposeHealthy && multipurpose.size() > 0) {
            writePartition(writer, SegmentId.multipurpose, multipurpose);
        }
        if (screenshotsHealthy && screenshots.size() > 0) {
            writeScreenshotsZip(writer);
        }
    }


    @Override
    public long writeStream(Event2 event, int flags) throws IOException {
        event.getClass();
        // Bit 0 resets the event before writing.
        if ((flags & 1) != 0) {
            event.reset();
        }

        // Example: flags 3 goes to multipurpose, 2 or 7 goes to telemetry (bit 1 is set but the
        // value is not exactly 3), and 0 or 1 goes to breadcrumbs.
        FramedFile target;
        if (flags == 3) {
            target = multipurpose;
        } else if ((flags & 2) != 0) {
            target = telemetry;
        } else {
            target = breadcrumbs;
        }

        // The written size is the growth of the file around the write, so it includes any framing
        // the file adds.
        long beforeBytes = target.sizeBytes();
        target.write(new JsonWriterAction(event, flags));
        long afterBytes = target.sizeBytes();
        long written = afterBytes - beforeBytes;

        checkOverflow(written);
        return written;
    }

    public final void checkOverflow(long bytes) {
        long total = bytesStreamed.addAndGet(bytes);
        // Example: with a threshold of 1000, writes of 600 then 500 give 1100, so the callback
        // fires; later writes skip it because compareAndSet succeeds only once until the flag is
        // reset.
        if (total < overflowThreshold) return;
        if (overflowNotified.compareAndSet(false, true)) {
            // A throwing callback is logged and reported but not rethrown, so the write that
            // crossed the threshold still returns its size.
            try {
                overflowCallback.onOverflow();
            } catch (Throwable t) {
                Log2.error(logger, "LCQ-Core", "hub", "streamingOverflowCallback.onStreamingOverflow() threw", t);
                ErrorReporter2.report(reporter, t, "hub", "streaming-overflow-callback-failed", 1);
            }
        }
    }

    public final void writePartition(BatchWriter writer, SegmentId segmentId, FramedFile partition) throws IOException, JSONException {
        // The header carries the partition length before the body is copied through a stream that
        // forwards to the same writer; finish then closes the segment.
        writer.writeHeader(segmentId, partition.length());
        partition.copyTo(new BatchOutputStream(writer));
        writer.finish();
    }

    public final boolean truncatePartition(FramedFile partition, String name) {
        try {
            partition.truncate();
            return true;
        } catch (IOException e) {
            Log2.error(logger, "LCQ-Core", "hub", "truncate failed for " + name, e);
            return false;
        }
    }

    /**
     * Returns false after quarantining. The size is read for the failure entry, and a throwing
     * sizeBytes gives a null bytesLost; then the partition is truncated. An IOException from
     * truncate propagates out of writeLogs.
     */
    public final boolean checkPartitionHealth(FramedFile partition, String name, SegmentId segmentId, BatchWriter writer) throws IOException {
        if (partition.isHealthy()) return true;
        Object sizeResult;
        try {
            sizeResult = Result2.wrap(partition.sizeBytes());
        } catch (Throwable t) {
            sizeResult = Result2.wrap(ResultKt.createFailure(t));
        }
        Long bytesLost = (Long) (Result2.isFailure(sizeResult) ? null : sizeResult);
        partition.truncate();
        writer.writeFailure(new PartitionFailure.Entry(name, segmentId, "isHealthy() returned false", bytesLost));
        Log2.warn(logger, "LCQ-Core", "hub", "Quarantined partition " + name + " (bytesLost=" + bytesLost + ")");
        ErrorReporter2.report$default(reporter, new IllegalStateException("partition_quarantined: " + name), "hub", "partition-quarantined", 0, 8, null);
        return false;
    }

    /**
     * Walks the screenshot entries twice: once to total the UTF-8 name lengths and file sizes for
     * the header, and once to write the zip. Both passes must therefore see the same entries.
     */
    public final void writeScreenshotsZip(BatchWriter writer) throws IOException, JSONException {
        TraceSection trace = reporter.startTrace("phx-hub-zip-live");
        try {
            List<BatchSizes.Entry> entries = new ArrayList();
            screenshots.forEachEntry(new SizeCollector(entries));
            long totalBytes = BatchSizes.INSTANCE.total(entries);
            writer.writeHeader(SegmentId.screenshots, totalBytes);

            // Closing the zip writes its trailing directory into the segment before writer.finish.
            // On failure the zip is closed with the error and finish is skipped; the trace ends
            // either way.
            ZipOutputStream zip = new ZipOutputStream(new BatchOutputStream(writer));
            try {
                screenshots.forEachEntry(new ZipWriter(zip));
            } catch (Throwable t) {
                CloseableKt.closeFinally(zip, t);
                throw t;
            }
            CloseableKt.closeFinally(zip, null);
            writer.finish();
        } finally {
            trace.end();
        }
    }

    /**
     * Follows the same quarantine steps as checkPartitionHealth, except that the partition is
     * cleared and the result of clear is ignored.
     */
    public final boolean checkScreenshotsHealth(BatchWriter writer) {
        if (screenshots.isHealthy()) return true;
        Object sizeResult;
        try {
            sizeResult = Result2.wrap(screenshots.sizeBytes());
        } catch (Throwable t) {
            sizeResult = Result2.wrap(ResultKt.createFailure(t));
        }
        Long bytesLost = (Long) (Result2.isFailure(sizeResult) ? null : sizeResult);
        screenshots.clear();
        writer.writeFailure(new PartitionFailure.Entry("SCREENSHOTS", SegmentId.screenshots, "isHealthy() returned false", bytesLost));
        Log2.warn(logger, "LCQ-Core", "hub", "Quarantined partition SCREENSHOTS (bytesLost=" + bytesLost + ")");
        ErrorReporter2.report$default(reporter, new IllegalStateException("partition_quarantined: SCREENSHOTS"), "hub", "partition-quarantined", 0, 8, null);
        return false;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Adapts an event to the Function1 that FramedFile.write calls with its OutputStream.
     */
    private static final class JsonWriterAction extends Lambda implements Function1 {
        private final Event2 event;
        private final int flags;

        JsonWriterAction(Event2 event, int flags) {
            super(1);
            this.event = event;
            this.flags = flags;
        }

        @Override
        public Object invoke(Object obj) {
            writeJson((OutputStream) obj);
            return Unit.INSTANCE;
        }

        private final void writeJson(OutputStream out) {
            try {
                out.getClass();
                Event2 event = this.event;
                int flags = this.flags;
                // Flushing without closing pushes the UTF-8 bytes into the partition's stream and
                // leaves the stream open for its owner. Checked exceptions escape through
                // sneakyThrow because invoke declares none.
                JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(out, Charsets.UTF_8));
                event.write(jsonWriter, flags);
                jsonWriter.flush();
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    private static final class SizeCollector extends Lambda implements Function3 {
        private final List sizes;

        public SizeCollector(List sizes) {
            super(3);
            this.sizes = sizes;
        }

        @Override
        public Object invoke(Object obj, Object obj2, Object obj3) {
            addSize((String) obj, (String) obj2, (File) obj3);
            return Unit.INSTANCE;
        }

        /**
         * The name is built exactly as ZipWriter names its entries, so the header total matches
         * the zip contents.
         */
        private final void addSize(String prefix, String runName, File file) {
            prefix.getClass();
            runName.getClass();
            file.getClass();
            byte[] nameBytes = (prefix + "." + runName).getBytes(Charsets.UTF_8);
            nameBytes.getClass();
            sizes.add(new BatchSizes.Entry(nameBytes.length, file.length()));
        }
    }

    private static final class ZipWriter extends Lambda implements Function3 {
        private final ZipOutputStream zip;

        ZipWriter(ZipOutputStream zip) {
            super(3);
            this.zip = zip;
        }

        @Override
        public Object invoke(Object obj, Object obj2, Object obj3) {
            addEntry((String) obj, (String) obj2, (File) obj3);
            return Unit.INSTANCE;
        }

        private final void addEntry(String prefix, String runName, File file) {
            try {
                prefix.getClass();
                runName.getClass();
                file.getClass();
                long fileSize = file.length();
                long crc = FileChecksums.computeCrc32(file);
                ZipEntry entry = new ZipEntry(prefix + "." + runName);
                // Method 0 stores the file uncompressed. ZipOutputStream needs the size,
                // compressed size and CRC set before putNextEntry for stored entries, which is why
                // the CRC is computed over the file first.
                entry.setMethod(0);
                entry.setSize(fileSize);
                entry.setCompressedSize(fileSize);
                entry.setCrc(crc);
                // A fixed timestamp gives every entry the same time, whenever the batch is built.
                entry.setTime(318211200000L);
                zip.putNextEntry(entry);
                FileInputStream in = new FileInputStream(file);
                try {
                    // The input stream is closed whether the copy succeeds or throws; closeEntry
                    // runs only after a full copy.
                    StreamUtils.copy$default(in, zip, 0, 2, null);
                } catch (Throwable t) {
                    CloseableKt.closeFinally(in, t);
                    throw t;
                }
                CloseableKt.closeFinally(in, null);
                zip.closeEntry();
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
