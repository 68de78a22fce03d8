/*
 * Keeps one ByteSource ring per tombstone type and moves their contents into a BatchWriter.
 * appendTombstone serializes an event into the ring for its type; writeTombstones sorts rings into
 * kept and quarantined ones, then writes the kept rings' raw bytes as a logs segment followed by
 * their files as an uncompressed zip in a screenshots segment. For the zip, a first pass with
 * SizeCollector gives the archive length the segment header needs before any data, and a second
 * pass with ZipEntryWriter streams the entries. Failures are logged through HubLog and reported
 * through DiagnosticsReporting.
 */
package unnamed;

import java.io.IOException;
import kotlin.Result;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;

public final class TombstoneHub implements Bucket {
    /**
     * Keys are tombstone type strings and values are ByteSource rings; this map's iteration order
     * sets the order in which rings are written.
     */
    public final Map ringsByType;
    public final HubLogger diagnostics;
    public final HubDiagnostics errorReporter;

    public TombstoneHub(Map ringsByType, HubLogger diagnostics, HubDiagnostics errorReporter) {
        this.ringsByType = ringsByType;
        this.diagnostics = diagnostics;
        this.errorReporter = errorReporter;
    }

    @Override
    public void writeTombstones(final BatchWriter batchWriter) throws IOException, JSONException {
        // LinkedHashMap keeps the source map's iteration order, so the logs and zip segments list
        // types in the same order.
        Map<String, ByteSource> usableRings = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) ringsByType.entrySet()) {
            String type = (String) entry.getKey();
            ByteSource ring = (ByteSource) entry.getValue();
            // Only rings whose isEmpty() returns true go on to be written; every other ring is
            // quarantined and left out of both segments.
            if (ring.isEmpty()) {
                usableRings.put(type, ring);
            } else {
                quarantineRing(type, ring, batchWriter);
            }
        }

        // Raw bytes go first, then the zip; each step skips itself when its total is 0.
        writeRawBytes(batchWriter, usableRings);
        writeZipArchive(batchWriter, usableRings);
    }

    @Override
    public boolean hasTombstones() {
        Collection<ByteSource> rings = ringsByType.values();
        if (rings instanceof Collection && rings.isEmpty()) {
            return false;
        }

        for (ByteSource ring : rings) {
            // One ring with a positive status or a positive position is enough, e.g. status 0 with
            // position 12 returns true.
            if (ring.getStatus() > 0 || ring.getPosition() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set purgeAndCollectFailures() {
        Set failures = new LinkedHashSet<>();
        for (Map.Entry entry : (Set<Map.Entry>) ringsByType.entrySet()) {
            String type = (String) entry.getKey();
            ByteSource ring = (ByteSource) entry.getValue();

            boolean ready;
            try {
                // isReady() may throw IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                ready = ring.isReady();
            } catch (IOException e) {
                HubLog.error(diagnostics, "LCQ-Core", "hub", "purge failed for type=" + type, e);
                ready = false;
            }

            if (!ready) {
                // Each not-ready type adds one PurgeFailure carrying the value 2, and the
                // LinkedHashSet keeps the types in map order.
                failures.add(new PurgeFailure(2, type));
            }
        }
        return failures;
    }

    @Override
    public long appendTombstone(TombstoneEvent tombstone, int options) throws IOException {
        ByteSource tombstoneRing = (ByteSource) ringsByType.get(tombstone.getType());
        // An unknown type is logged and reported, and 0 is returned without writing anything.
        if (tombstoneRing == null) {
            HubLog.warn(diagnostics, "LCQ-Core", "hub", "Unknown Tombstone type: " + tombstone.getType());
            DiagnosticsReporting.report(errorReporter, new IllegalArgumentException("unknown_tombstone_type=" + tombstone.getType()), "hub", "unknown-tombstone-type", 1);
            return 0;
        }

        JsonWriterAction action = new JsonWriterAction(tombstone, options);
        // When the lowest bit of options is set, e.g. options 3, the event is prepared before
        // serialization; the same options also reach writeTo through the action.
        if ((options & 1) != 0) {
            tombstone.prepare();
        }
        // The long result comes straight from the ring's readAll, which receives the
        // JsonWriterAction as its writer.
        return tombstoneRing.readAll(action, null);
    }

    /**
     * All content lengths are summed first because beginSegment needs the total before any byte is
     * copied, e.g. rings of 100 and 40 bytes open a 140-byte logs segment.
     */
    public final void writeRawBytes(final BatchWriter batchWriter, Map ringsByType) throws IOException, JSONException {
        long totalSize = 0;
        for (Object element : ringsByType.values()) {
            totalSize += ((ByteSource) element).getContentLength();
        }
        if (totalSize == 0) {
            return;
        }
        batchWriter.beginSegment(SegmentId.logs, totalSize);
        BatchOutputStream outputStream = new BatchOutputStream(batchWriter);
        // Rings are copied back to back into the same segment, in map order, with no separator.
        for (Object o : ringsByType.values()) {
            ((ByteSource) o).copyTo(outputStream);
        }
        batchWriter.endSegment();
    }

    public final void writeZipArchive(final BatchWriter batchWriter, Map ringsByType) throws IOException, JSONException {
        int contentLength = 0;
        for (Object element : ringsByType.values()) {
            contentLength += ((ByteSource) element).getPosition();
        }
        if (contentLength == 0) {
            return;
        }

        TraceSection trace = this.errorReporter.startTrace("phx-hub-zip-tombstone");
        try {
            // First pass: each ring is handed a SizeCollector, which records name and file lengths
            // without writing anything.
            List<ZipSizes.Entry> sizes = new ArrayList<>();
            for (Object o : ringsByType.values()) {
                ((ByteSource) o).setCallback(new SizeCollector(sizes));
            }
            // With no files no zip segment is opened at all, and the finally block still ends the
            // trace.
            if (sizes.isEmpty()) {
                return;
            }

            // The precomputed length must match what ZipOutputStream actually emits for these
            // stored entries, since the segment length is declared before the data.
            long zipLength = ZipSizes.INSTANCE.totalSize(sizes);
            final SegmentId segmentId = SegmentId.tombstoneScreenshots;
            batchWriter.beginSegment(segmentId, zipLength);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BatchOutputStream(batchWriter));
            try {
                // Second pass: each ring is handed a ZipEntryWriter, which writes every file it
                // gets as a stored entry into the segment.
                for (Object o : ringsByType.values()) {
                    ((ByteSource) o).setCallback(new ZipEntryWriter(zipOutputStream));
                }
            } catch (Throwable e) {
                // CloseableKt.closeFinally closes the stream and, if closing also throws, attaches
                // that error as suppressed to the original one.
                CloseableKt.closeFinally(zipOutputStream, e);
                throw e;
            }
            // endSegment runs only after CloseableKt.closeFinally has handled the zip stream, and is skipped if
            // writing an entry throws.
            CloseableKt.closeFinally(zipOutputStream, null);
            batchWriter.endSegment();
        } finally {
            // The trace ends on every exit path, the early returns included.
            trace.end();
        }
    }

    /**
     * Records a ring's quarantine: its limit is read as bytes lost, isReady() is called with only
     * a throw acted on, then a Quarantine event is written to the batch and the partition is
     * logged and reported.
     */
    public final void quarantineRing(final String type, ByteSource ring, BatchWriter batchWriter) {
        Object limitResult;
        try {
            Result.Companion companion = Result.Companion;
            limitResult = (long) ring.getLimit();
        } catch (Throwable th) {
            Result.Companion companion = Result.Companion;
            limitResult = ResultKt.createFailure(th);
        }

        // A throwing getLimit() leaves bytesLost null, and the event and warning still go out,
        // e.g. showing bytesLost=null.
        final Long autoBytesLost = (Long) ((limitResult instanceof Result.Failure) ? null : limitResult);
        Object isReadyResult;
        try {
            isReadyResult = ring.isReady();
        } catch (Throwable th) {
            Result.Companion companion = Result.Companion;
            isReadyResult = ResultKt.createFailure(th);
        }

        Throwable purgeFailure = isReadyResult instanceof Result.Failure ? ((Result.Failure) isReadyResult).exception : null;
        // A throw from isReady() is logged but does not stop the quarantine event from being
        // written.
        if (purgeFailure != null) {
            HubLog.error(this.diagnostics, "LCQ-Core", "hub", "ring.purge() failed during quarantine for " + type, purgeFailure);
        }
        // The event always names the logs segment, whatever the ring's type.
        batchWriter.writeEvent(new PartitionEvent.Quarantine(type, SegmentId.logs, "ring.isHealthy() returned false", autoBytesLost));
        HubLog.warn(this.diagnostics, "LCQ-Core", "hub", "Quarantined Tombstone ring " + type + " (bytesLost=" + autoBytesLost + ")");
        DiagnosticsReporting.reportIssue(this.errorReporter, new IllegalStateException("partition_quarantined: " + type), "hub", "partition-quarantined", 0, 8, null);
    }
}
