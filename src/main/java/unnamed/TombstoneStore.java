package unnamed;

import java.io.File;
import kotlin.Result;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.CollectionsKt;

/**
 * Crash store for local tombstone files.
 */
public final class TombstoneStore implements CrashRecordStore, ReportWriter {
    public final File tombstoneDir;
    public final Diagnostics3 reporter;

    /**
     * Creates a crash store under the given storage root.
     *
     * The directory is created up front only when {@code ioMode} is 2.
     */
    public TombstoneStore(int ioMode, File rootDir, Diagnostics3 reporter) {
        this.reporter = reporter;
        this.tombstoneDir = new File(rootDir, "crashes/tombstones");
        // The directory is created here only when ioMode is 2; otherwise it may be missing, and
        // every listFiles call below then returns null, which is treated as no files.
        if (ioMode == 2) {
            tombstoneDir.mkdirs();
        }
    }

    /**
     * Deletes stored items whose type key is in {@code denies}, then removes leftover
     * {@code .txt.new} files.
     */
    @Override
    public void deleteTypes(Set denies) {
        File[] denyTempFiles = tombstoneDir.listFiles();
        if (denyTempFiles != null) {
            for (File f : denyTempFiles) {
                // Each file gets its own try, so a name that fails to parse skips only that file
                // and the loop goes on.
                try {
                    Result.Companion unused = Result.Companion;
                    if (denies.contains(CrashTypeKey.toKey(TombstoneName.Companion.parse(
                            f.getName()).getType()
                    ))) {
                        f.delete();
                    }
                } catch (Throwable error) {
                    Result.Companion unused = Result.Companion;
                    ResultKt.createFailure(error);
                }
            }
        }
        // This second listing runs after the deny pass and deletes temp files whatever their type
        // key.
        File[] deleteTempFiles = tombstoneDir.listFiles(TombstoneStore::isTempFile);
        if (deleteTempFiles != null) {
            for (File temp : deleteTempFiles) {
                temp.delete();
            }
        }
    }

    /**
     * Deletes the tombstone directory and everything in it.
     */
    @Override
    public void close() {
        kd2.l(tombstoneDir);
    }

    /**
     * Reads stored crash records from the tombstone directory; on failure the error is
     * reported and an empty list is returned.
     */
    @Override
    public List readAll() {
        Object result;
        try {
            Result.Companion unused = Result.Companion;
            Collection items = null;
            File[] files = tombstoneDir.listFiles();
            if (files != null) {
                ArrayList<CrashReport> mapped = new ArrayList<>();
                for (File file : files) {
                    // Files whose names do not parse give null and are left out instead of failing
                    // the whole read.
                    CrashReport crashReport = readRecord(file);
                    if (crashReport != null) {
                        mapped.add(crashReport);
                    }
                }
                items = mapped;
            }
            // A missing or unreadable directory yields an empty list, never null.
            result = items != null ? items : CollectionsKt.emptyList();
        } catch (Throwable error) {
            Result.Companion unused2 = Result.Companion;
            result = ResultKt.createFailure(error);
        }
        // Any throwable from listing or mapping is reported under "crashes"/"read-all" and
        // replaced by an empty list, so callers never see it.
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            ErrorReporter2.report(reporter, error, "crashes", "read-all", 0, 8, null);
            result = CollectionsKt.emptyList();
        }
        return (List) result;
    }

    /**
     * Decodes a tombstone file name into a stored crash record, or returns null when the
     * name cannot be parsed.
     */
    public final CrashReport readRecord(File file) {
        try {
            TombstoneName.Companion unused = TombstoneName.Companion;
            String name = file.getName();
            TombstoneName filename = TombstoneName.Companion.parse(name);
            // Type, timestamp and pid come only from the file name; the file is not opened here.
            return new CrashReport(
                    filename.getType(),
                    filename.getTimestamp(),
                    filename.getPid(),
                    new TombstoneSource(file),
                    null
            );
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Writes one crash report into the store.
     */
    @Override
    public void writeReport(
            String timestamp,
            CrashRecordType crashType,
            Function1 block
    ) throws IOException {
        // deleteTypes and readRecord later read the type key back from the file name built here.
        new PurgeFileStore(new File(
                tombstoneDir, TombstoneName.Companion.build(timestamp, crashType).getFileName()
        )).write(block);
    }

    public static final Companion Companion = new Companion(null);

    /**
     * The directory argument is ignored and only the name is tested, so this fits listFiles as a
     * filter.
     */
    public static boolean isTempFile(File file, String name) {
        return dv7.B(name, ".txt.new", false, 2, null);
    }

    /**
     * Companion for {@code TombstoneStore}.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
