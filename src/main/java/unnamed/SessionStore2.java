/*
 * Stores session entries as separate JSON files in one directory, next to a file holding the
 * last-foreground timestamp. addEntry creates the directory, evicts one file when the cap is
 * reached, and then writes. removeEntry rewrites only a file that already exists, and remove(id)
 * deletes. getEntries parses every session file, skips the ones it cannot read and sorts the rest
 * by timestamp. Reads and writes go through PurgeFileStore, and their failures are logged and
 * reported instead of thrown.
 */
package unnamed;

import kotlin.collections.IntIterator;
import kotlin.Result;
import kotlin.ranges.IntRange;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

/**
 * File-backed {@link SessionRecordStore} that keeps each session as its own
 * `session-<id>.json` file under the session directory.
 *
 * The number of session files is capped: once the cap is reached, the file with the oldest
 * {@link TimedEntry#getTimestamp()} is evicted before a new session is written.
 */
public final class SessionStore2 implements SessionRecordStore {

    public static final Companion Companion = new Companion(null);

    public final File sessionDir;
    /**
     * addEntry treats a negative cap as 0.
     */
    public final int maxSessions;
    public final Diagnostics3 diagnostics;
    public final LogSink2 logger;
    /**
     * Turns each OutputStreamWriter into the JsonWriter2 that a session entry serialises into.
     */
    public final Function1 writerFactory;

    public SessionStore2(File sessionDir, int maxSessions, Diagnostics3 diagnostics, LogSink2 logger, Function1 writerFactory) {
        if (sessionDir == null) throw new NullPointerException("sessionDir");
        if (diagnostics == null) throw new NullPointerException("diagnostics");
        if (logger == null) throw new NullPointerException("logger");
        if (writerFactory == null) throw new NullPointerException("writerFactory");
        this.sessionDir = sessionDir;
        this.maxSessions = maxSessions;
        this.diagnostics = diagnostics;
        this.logger = logger;
        this.writerFactory = writerFactory;
    }

    @Override
    public void addEntry(TimedEntry entry) {
        if (entry == null) throw new NullPointerException("entry");
        ensureDir();
        
        // listFiles gives null when the directory cannot be listed, and that case is passed on as
        // an empty array.
        File[] listFiles = sessionDir.listFiles((pathname) -> isSessionFile(pathname));
        // Eviction runs before the write, so with a cap of 3 and three files the oldest is deleted
        // and the new one brings the count back to 3.
        evictOldest(listFiles != null ? listFiles : new File[0], MathUtil.coerceAtLeast(maxSessions, 0));
        writeSession(entry);
    }

    @Override
    public void removeEntry(TimedEntry entry) {
        if (entry == null) throw new NullPointerException("entry");
        File file = sessionFile(entry.getSession().getId());
        // A session whose file is gone is not written again; this method rewrites the entry, and
        // deleting is left to remove(id).
        if (!file.exists()) return;
        writeSession(entry);
    }

    @Override
    public long getTimestamp() {
        Object result;
        try {
            PurgeFileStore atomicFile = new PurgeFileStore(lastForegroundFile());
            byte[] read = atomicFile.read();
            // "  12345\n" reads as 12345; a missing file or any Throwable, such as a parse error,
            // ends in the -1 fallback.
            result = read != null ? Long.parseLong(TextExtensions.trim(new String(read, Charsets.UTF_8)).toString()) : -1L;
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        Long fallback = -1L;
        return ((Number)((result instanceof Result.Failure) ? fallback : result)).longValue();
    }

    @Override
    public void setTimestamp(long timestamp) {
        // The directory is created first; a failure is logged and reported, so callers never see
        // an exception.
        ensureDir();
        try {
            PurgeFileStore atomicFile = new PurgeFileStore(lastForegroundFile());
            atomicFile.write(new LastForegroundWriter(timestamp));
        } catch (Exception ex) {
            Log2.error(logger, "LCQ-Core", "session", "failed to persist last_fg", ex);
            ErrorReporter2.report(diagnostics, ex, "session", "write-last-fg", 0, 8, null);
        }
    }

    @Override
    public List getEntries() {
        File[] listFiles = sessionDir.listFiles((pathname) -> isSessionJson(pathname));
        // A missing or unlistable directory gives an empty list.
        if (listFiles == null) return CollectionsKt.emptyList();
        
        Collection arrayList = new ArrayList<>();
        for (File file : listFiles) {
            TimedEntry entry = readSession(file);
            // Corrupt or unreadable files come back null and are left out.
            if (entry != null) {
                arrayList.add(entry);
            }
        }
        return CollectionsKt.sortedWith(arrayList, new SessionTimeComparator());
    }

    @Override
    public void remove(String id) {
        if (id == null) throw new NullPointerException("id");
        // A failed delete, such as for an id with no file, only logs a warning.
        deleteFile(sessionFile(id));
    }

    public final File sessionFile(String id) {
        // The id "abc" maps to "session-abc.json" inside sessionDir.
        return new File(sessionDir, "session-" + id + ".json");
    }

    public final void deleteFile(File f) {
        if (!f.delete()) {
            Log2.warn(logger, "LCQ-Core", "session", "delete returned false for " + f.getName());
        }
    }

    public final void evictOldest(File[] files, int maxSessions) {
        // Below the cap nothing is evicted: with a cap of 3, two files return here and three files
        // lose one.
        if (files.length < maxSessions) return;

        File oldest;
        if (files.length == 0) {
            oldest = null;
        } else {
            oldest = files[0];
            int lastIndex = ArraysKt.getLastIndex(files);
            if (lastIndex != 0) {
                TimedEntry entry0 = readSession(oldest);
                // An unreadable file counts as Long.MAX_VALUE, so any readable file is older. The
                // strict > keeps the earlier file on a tie, and when every file is unreadable
                // files[0] goes.
                long oldestLongVal = entry0 != null ? entry0.getTimestamp() : Long.MAX_VALUE;
                IntIterator it = new IntRange(1, lastIndex).iterator();
                while (it.hasNext()) {
                    File current = files[it.nextInt()];
                    TimedEntry entry = readSession(current);
                    long timestamp = entry != null ? entry.getTimestamp() : Long.MAX_VALUE;
                    if (oldestLongVal > timestamp) {
                        oldest = current;
                        oldestLongVal = timestamp;
                    }
                }
            }
        }
        // oldest is null only when the list is empty, which can happen with a cap of 0.
        if (oldest != null) {
            deleteFile(oldest);
            Diagnostics3.MetricsTracerFactory.increment(diagnostics, "session_dropped", 0, 2, null);
            Log2.info(logger, "LCQ-Core", "session", "session-file cap (" + maxSessions + ") exceeded — evicted " + oldest.getName());
        }
    }

    public final void ensureDir() {
        if (!sessionDir.exists()) {
            sessionDir.mkdirs();
        }
    }

    public final void writeSession(TimedEntry sessionEntry) {
        File file = sessionFile(sessionEntry.getSession().getId());
        // Without a directory the write is skipped; addEntry creates the directory first, and
        // removeEntry gets here only when the file exists.
        if (!sessionDir.exists()) return;

        try {
            final class SessionJsonWriter extends Lambda implements Function1 {
                public SessionJsonWriter() {
                    super(1);
                }

                public final void write(OutputStream out) {
                    JsonWriter2 jsonWriter2 = (JsonWriter2) SessionStore2.getWriterFactory(SessionStore2.this).invoke(new OutputStreamWriter(out, Charsets.UTF_8));
                    sessionEntry.writeTo(jsonWriter2);
                    // OutputStreamWriter buffers text, so without this flush the JSON might not
                    // reach the stream before PurgeFileStore finishes the write.
                    jsonWriter2.flush();
                }

                @Override
                public Object invoke(Object obj) {
                    write((OutputStream) obj);
                    return Unit.INSTANCE;
                }
            }
            PurgeFileStore atomicFile = new PurgeFileStore(file);
            atomicFile.write(new SessionJsonWriter());
        } catch (Exception ex) {
            Log2.error(logger, "LCQ-Core", "session", "write failed for " + sessionEntry.getSession().getId(), ex);
            ErrorReporter2.report(diagnostics, ex, "session", "write", 0, 8, null);
        }
    }

    public final TimedEntry readSession(File file) {
        try {
            PurgeFileStore atomicFile = new PurgeFileStore(file);
            byte[] bytes = atomicFile.read();
            if (bytes != null) {
                // No bytes gives null; a parse exception falls to the catch and also gives null.
                return TimedEntry.Companion.parse(bytes);
            }
            return null;
        } catch (Exception ex) {
            Log2.error(logger, "LCQ-Core", "session", "corrupt or unreadable session file " + file.getName() + " — skipping", ex);
            ErrorReporter2.logError(diagnostics, ex, "session", "read", 1);
            return null;
        }
    }

    public final File lastForegroundFile() {
        // The underscore in "session_last_fg" keeps it out of the "session-*.json" filters.
        return new File(sessionDir, "session_last_fg");
    }

    /**
     * Matches names that start with "session-" and end with ".json", case-sensitive; isSessionJson
     * applies the same test.
     */
    public static final boolean isSessionFile(File f) {
        String name = f.getName();
        if (StringsKt.startsWith(name, "session-", false) && StringsKt.endsWith(f.getName(), ".json", false)) {
            return true;
        }
        return false;
    }

    public static final boolean isSessionJson(File f) {
        String name = f.getName();
        if (StringsKt.startsWith(name, "session-", false) && StringsKt.endsWith(f.getName(), ".json", false)) {
            return true;
        }
        return false;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Function1 getWriterFactory(SessionStore2 sessionStore) {
        // Lets the local writer class inside writeSession reach the factory.
        return sessionStore.writerFactory;
    }
}
