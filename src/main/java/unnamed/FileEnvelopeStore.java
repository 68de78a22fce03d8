/*
 * Stores each envelope as one file named id + ".env" in a directory. The file holds an encoded
 * metadata header, then item bytes written by a caller-supplied block, then a trailer of tagged
 * frames written by TrailerCodec. Writes go to a ".env.tmp" sibling that is renamed onto the
 * target only after the whole file is written, and leftover temp files are deleted when the store
 * is built. Reads decode the header with EnvelopeMetadata2.CODEC and locate the trailer, so the
 * item bytes between them can be exposed as a bounded stream. updateEnvelope rewrites the trailer
 * and header in place through one read-write handle.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.Pair;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import kotlin.jvm.functions.Function1;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

/**
 * Disk-backed implementation of the EnvelopeStore interface
 */
public final class FileEnvelopeStore implements EnvelopeStore {
    public static final Companion Companion = new Companion();

    /**
     * Appended to the full ".env" name, so temp files end in ".env.tmp" and isEnvelopeFile, which
     * needs a ".env" ending, never lists them.
     */
    private static final String TEMP_SUFFIX = ".tmp";

    public final File directory;
    public final LogSink logSink;
    public final ErrorReporter errorReporter;

    /**
     * Constructs a FileEnvelopeStore that stores one file per envelope inside `directory`. Creates the
     * directory if it doesn't yet exist. Any leftover `.env.tmp` files are deleted on init.
     */
    public FileEnvelopeStore(File directory, LogSink logSink, ErrorReporter errorReporter) {
        this.directory = directory;
        this.logSink = logSink;
        this.errorReporter = errorReporter;
        // mkdirs also creates missing parents, so deleteTempFiles and later listings run against
        // an existing directory.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        deleteTempFiles();
    }

    /**
     * Writes the header, lets block append items through an ItemWriter, then appends a trailer
     * built from the writer's items, the context and the key text. Any failure, including a failed
     * rename, is logged, reported, rethrown and the temp file deleted.
     */
    @Override
    public void writeEnvelope(String id,
                              EnvelopeMetadata metadata,
                              EnvelopeContext context,
                              EnvelopeMetadata3 encryptedKey,
                              EnvelopeWriteBlock block)
            throws IOException, JSONException, EnvelopeEncodingException, EnvelopeStoreException {
        File target = envelopeFile(id);
        // For id "a" the temp file is a.env.tmp in the same directory as a.env.
        File tmp = new File(target.getParentFile(), target.getName() + TEMP_SUFFIX);
        // Set only after the rename succeeds; the finally block reads it to decide whether the
        // temp file must be removed.
        boolean committed = false;
        try {
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(EnvelopeMetadata2.CODEC.encode(metadata).toBytes());
                ItemWriter writer = new ItemWriter(out);
                try {
                    block.write(writer);
                } finally {
                    // Flushes whatever block wrote even if block throws; the exception still
                    // reaches the outer catch.
                    out.flush();
                }
                Collection<EnvelopeItem> refs = writer.getItems();
                // An envelope with no items fails here, before any trailer is written, so it is
                // never committed.
                if (refs.isEmpty()) {
                    throw new IllegalStateException("envelope has no items — cannot produce a framed send");
                }
                Charset charset = ob0.b;
                // ItemLabelMapper supplies each item's label to this call, and the resulting
                // string's bytes become frame 1 of the trailer.
                byte[] itemsJson = uj0.i0(
                        refs, ",", null, null, 0, null, ItemLabelMapper.INSTANCE, 30, null
                ).getBytes(charset);
                byte[] contextJson = TrailerCodec.INSTANCE.encodeContext(context);
                // Trailer frames: 1 = item labels, 3 = context, 5 = key text
                TrailerCodec.INSTANCE.writeTlv(out, CollectionsKt.listOf(
                        TuplesKt.to((byte) 1, itemsJson),
                        TuplesKt.to((byte) 3, contextJson),
                        TuplesKt.to((byte) 5, encryptedKey.getTextValue().getBytes(charset))
                ));
            }
            // Atomic commit: a partially-written target is never observable.
            if (!tmp.renameTo(target)) {
                // Thrown inside the outer try, so a failed rename is logged and reported like any
                // other failure, and the temp file is deleted.
                throw new IOException("Failed to commit envelope " + id + " (rename failed)");
            }
            committed = true;
        } catch (Throwable t) {
            // Catches Throwable so every failure, checked or unchecked, is logged and reported
            // once and then rethrown unchanged.
            Log2.logError(logSink, "LCQ-Core", "transport",
                    "Failed to save envelope " + id + " to disk; rolling back temp file", t);
            ErrorReporter2.report(errorReporter, t, "transport", "save", 1);
            throw t;
        } finally {
            if (!committed) {
                // Reached on every failure path; after a successful rename, committed is true and
                // nothing is deleted.
                tmp.delete();
            }
        }
    }

    /**
     * Decodes the header and converts it to a record using the destination parsed from id. Reads
     * the trailer and its start offset, and returns them with a lambda that opens a new bounded
     * stream over the item bytes each time it is invoked.
     */
    @Override
    public Envelope2 openEnvelope(String id) throws IOException {
        File file = envelopeFile(id);
        // A missing file fails with IOException here, whereas updateEnvelope returns null for the
        // same case.
        if (!file.exists()) throw new IOException("File does not exist: " + id);
        EnvelopeMetadata2 fixed;
        // The header handle is closed before the trailer is read; TrailerCodec.read is given the
        // File, not this handle.
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            fixed = EnvelopeMetadata2.CODEC.decode(raf);
        }
        // parseEnvelopeId throws IOException when id does not parse as a Destination.
        EnvelopeMetadata metadata = fixed.toRecord(parseEnvelopeId(id));
        Pair trailer = TrailerCodec.INSTANCE.read(file);
        EnvelopeTrailer trailerRecord = (EnvelopeTrailer) trailer.getFirst();
        // Example: with the trailer at offset 143, the item stream yields bytes 43 to 142, which
        // is 100 bytes.
        long trailerOffset = ((Number) trailer.getSecond()).longValue();
        // The item stream skips the 43-byte header and ends where the trailer begins.
        return new Envelope2(metadata, trailerRecord, () -> openFileStream(this, file, 43, trailerOffset));
    }

    /**
     * Opens the file read-write and applies each transform only when it is not the matching
     * sentinel from Transforms; the test is by reference. Returns null for a missing file,
     * otherwise the resulting metadata record. Any Throwable, including IOException, is rethrown
     * without being declared.
     */
    @Override
    public EnvelopeMetadata updateEnvelope(String id,
                                           Function1 metadataTransform,
                                           Function1 trailerTransform) {
        try {
            File file = envelopeFile(id);
            if (!file.exists()) return null;
            Destination destination = parseEnvelopeId(id);
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                EnvelopeMetadata2 fixed = EnvelopeMetadata2.CODEC.decode(raf);
                if (trailerTransform != Transforms.getUnchangedTrailer()) {
                    Pair trailer = TrailerCodec.INSTANCE.readTrailer(raf);
                    EnvelopeTrailer current = (EnvelopeTrailer) trailer.getFirst();
                    long trailerOffset = ((Number) trailer.getSecond()).longValue();
                    EnvelopeTrailer updated = (EnvelopeTrailer) trailerTransform.invoke(current);
                    byte[] record = TrailerCodec.INSTANCE.encodeRecord(updated);
                    // The seek is needed because reading the header and trailer moved the file
                    // pointer; the new record replaces the old one starting at its original
                    // offset.
                    raf.seek(trailerOffset);
                    raf.write(record);
                    // Truncation drops stale bytes when the new record is shorter. Example: a
                    // trailer at 143 with a 20-byte record leaves a 163-byte file.
                    raf.setLength(trailerOffset + record.length);
                }
                // With the sentinel transform, the header on disk is left as read and the record
                // is built from the decoded copy.
                if (metadataTransform == Transforms.getUnchangedMetadata()) {
                    return fixed.toRecord(destination);
                }
                EnvelopeMetadata allowed = (EnvelopeMetadata) metadataTransform.invoke(fixed.toRecord(destination));
                EnvelopeMetadata2 updatedFixed = fixed.copyFrom(allowed);
                // The header is overwritten in place from offset 0, so its encoded length has to
                // equal the original header's, or the item bytes after it would be overwritten.
                raf.seek(0L);
                raf.write(updatedFixed.toBytes());
                return updatedFixed.toRecord(destination);
            }
        } catch (Throwable t) {
            // rethrow never returns normally; the throw only satisfies the compiler.
            throw rethrow(t);
        }
    }

    @Override
    public boolean deleteEnvelope(String id) {
        File file = envelopeFile(id);
        // Returns false when the file is absent or cannot be deleted; a missing id raises no
        // exception.
        return file.delete();
    }

    /**
     * Decodes only the header; the items and trailer are not read.
     */
    @Override
    public EnvelopeMetadata readEnvelope(String id) throws IOException {
        File file = envelopeFile(id);
        if (!file.exists()) throw new IOException("File does not exist: " + id);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            return EnvelopeMetadata2.CODEC.decode(raf).toRecord(parseEnvelopeId(id));
        }
    }

    /**
     * Lists regular files ending in ".env", sorts them with FileNameComparator and maps each one
     * to an id through EnvelopeIdFactory; temp files are excluded.
     */
    @Override
    public List<String> listEnvelopeIds() {
        File[] files = directory.listFiles(FileEnvelopeStore::isEnvelopeFile);
        // listFiles returns null when the directory is missing or unreadable, and that yields an
        // empty list.
        if (files == null) return CollectionsKt.emptyList();
        Iterable<File> sorted = ArraysKt.sortedWith(files, new FileNameComparator());
        // collectionSizeOrDefault presizes the list with the size when sorted is a Collection,
        // otherwise with 10.
        ArrayList<String> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (File file : sorted) {
            ids.add(EnvelopeIdFactory.fromFile(file));
        }
        return ids;
    }

    // ── Internal helpers ─────────────────────────────────────────────────────────

    public final File envelopeFile(String id) {
        // The id is used verbatim: "abc" maps to directory/abc.env.
        return new File(directory, id + ".env");
    }

    /**
     * Turns a null parse result into an IOException, so callers never receive null.
     */
    public final Destination parseEnvelopeId(String fileName) throws IOException {
        Destination id = Destination.Companion.parse(fileName);
        if (id == null) throw new IOException("Malformed envelope id: " + fileName);
        return id;
    }

    /** Removes any leftover .env.tmp files. */
    public final void deleteTempFiles() {
        File[] tmps = directory.listFiles(FileEnvelopeStore::isTempFile);
        // A null listing, from a missing or unreadable directory, means there is nothing to
        // delete.
        if (tmps == null) return;
        // Delete results are ignored; a file that cannot be removed stays where it is.
        for (File t : tmps) t.delete();
    }

    public static final boolean isEnvelopeFile(File f) {
        return f.isFile() && f.getName().endsWith(".env");
    }

    public static final boolean isTempFile(File f) {
        // Matches names such as x.env.tmp, but not x.env.
        return f.isFile() && f.getName().endsWith(".env" + TEMP_SUFFIX);
    }

    /**
     * Static bridge that the openEnvelope lambda uses to reach openRangeStream on the given store.
     */
    public static final InputStream openFileStream(FileEnvelopeStore store, File file, int offset, long end) {
        return store.openRangeStream(file, offset, end);
    }

    /** Opens {@code file} positioned at {@code offset}, limited to the bytes before {@code end}. */
    public final InputStream openRangeStream(File file, int offset, long end) {
        // If positioning or wrapping fails after the file is opened, the stream is closed before
        // rethrowing, and any close failure is passed to ty1.a along with the original exception.
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                fis.getChannel().position(offset);
                // The limit is end - offset bytes, so reading stops where the trailer begins; an
                // end equal to offset gives an empty stream.
                return new LimitedInputStream(fis, end - offset);
            } catch (Exception e) {
                try { fis.close(); } catch (IOException closeEx) { ty1.a(e, closeEx); }
                throw e;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** Throws {@code thrown} without declaring it as a checked exception. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown with its own type
        // even when it is checked.
        throw (T) thrown;
    }

    /**
     * Reads at most a given number of bytes from the underlying stream. Closing this stream
     * closes the underlying stream.
     */
    public static final class LimitedInputStream extends InputStream {
        public final InputStream base;
        /**
         * Bytes still allowed. It only decreases, and once it is zero or below, every read reports
         * end of stream.
         */
        public long remaining;

        public LimitedInputStream(InputStream base, long length) {
            this.base = base;
            this.remaining = length;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0) return -1;
            int b = base.read();
            // End of the base stream leaves remaining unchanged.
            if (b != -1) remaining--;
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (remaining <= 0) return -1;
            // min is taken on longs, and the result never exceeds length, which is an int, so the
            // cast cannot overflow.
            int toRead = (int) Math.min(length, remaining);
            int n = base.read(buffer, offset, toRead);
            // Only positive counts are subtracted, so a -1 from the base stream passes through
            // without changing remaining.
            if (n > 0) remaining -= n;
            return n;
        }

        @Override
        public void close() throws IOException {
            base.close();
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
