/*
 * Keeps batches as numbered subdirectories under a root directory, each holding data files plus an
 * optional "entries.bin". openBatches rebuilds the in-memory batch list from disk: it deletes
 * leftover ".tmp" files, counts each batch's data files into totalSize, and sets the next batch
 * index above the highest id present. createBatch makes a new numbered directory with an
 * EntriesFile on "entries.bin", and openBatch reopens that file when it exists. visitBatch hands
 * every data file to a visitor with its name split into base and extension. Both counting and
 * visiting treat the same files as data: regular files other than "entries.bin" and ".tmp" files.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class FileBatchStore extends BatchStorage {
    public static final Companion Companion = new Companion(null);

    public static final RegexPattern alphanumericPattern = new RegexPattern("^[A-Za-z0-9]+$");

    public static final RegexPattern safeNamePattern = new RegexPattern("^[A-Za-z0-9_-]+$");

    public FileBatchStore(File root, int batchCapacity, int retainedBatches, Logger3 logger) {
        super(root, batchCapacity, retainedBatches, logger);
    }

    /**
     * The match is case-sensitive, so "x.TMP" is not matched; the directory argument is ignored
     * and exists only to fit FilenameFilter.accept.
     */
    public static final boolean isTmpFile(File dir, String name) {
        return StringsKt.endsWith(name, ".tmp", false);
    }

    @Override
    public void openBatches() {
        File file = getRoot();
        // listFiles yields null when the root is not a readable directory; then no batches are
        // loaded, but the batch index below is still derived from getBatches().
        File[] rootFiles = file.listFiles();
        if (rootFiles != null) {
            ArrayList arrayList = new ArrayList();
            for (File file2 : rootFiles) {
                String name = file2.getName();
                Integer parsedId = IntParser.parseInt(name);
                // Only directories whose name parses as an Integer qualify: a directory "7"
                // becomes (7, dir), while "7.bak" or a plain file named "7" is skipped.
                ValuePair pair = parsedId != null && file2.isDirectory() ? Tuples.pair(parsedId, file2) : null;
                if (pair != null) {
                    arrayList.add(pair);
                }
            }
            // Batches are registered in the order BatchIdComparator gives their numeric ids, not
            // in the order listFiles returns.
            Iterable pairsByBatchId = CollectionsKt.sortedWith(arrayList, new BatchIdComparator());
            if (pairsByBatchId != null) {
                Iterator it = pairsByBatchId.iterator();
                while (it.hasNext()) {
                    ValuePair pair = (ValuePair) it.next();
                    int batchId = ((Number) pair.component1()).intValue();
                    File file3 = (File) pair.component2();
                    // Orphan temp files are deleted before counting. A failed delete is only
                    // logged, and the file is still left out of the count by the ".tmp" filter
                    // below.
                    File[] tmpFiles = file3.listFiles(new FilenameFilter() {
                        @Override
                        public final boolean accept(File file4, String str4) {
                            return FileBatchStore.isTmpFile(file4, str4);
                        }
                    });
                    if (tmpFiles != null) {
                        for (File file4 : tmpFiles) {
                            if (!file4.delete()) {
                                Log2.log(getConfig(), "SDK-Core", "storage", "Failed to delete orphan tmp: " + file4.getAbsolutePath());
                            }
                        }
                    }
                    File[] batchFiles = file3.listFiles();
                    if (batchFiles == null) {
                        batchFiles = new File[0];
                    }
                    // For example, a directory holding entries.bin, a.json, b.json and c.tmp
                    // counts 2.
                    int i = 0;
                    for (File file5 : batchFiles) {
                        if (file5.isFile()) {
                            String name2 = file5.getName();
                            if (!CharComparator.areEqual(name2, "entries.bin")) {
                                String name3 = file5.getName();
                                if (!StringsKt.endsWith(name3, ".tmp", false)) {
                                    i++;
                                }
                            }
                        }
                    }
                    // The entries file is passed as null here, unlike createBatch; openBatch
                    // supplies one from "entries.bin" if that file exists.
                    getBatches().add(new BatchInfo(batchId, file3, null, i, null, 16, null));
                    // totalSize grows by the file count, not by bytes.
                    setTotalSize(getTotalSize() + i);
                }
            }
        }
        // The maximum covers every batch in getBatches(), including any added before this call.
        Integer maxId = null;
        Iterator it2 = getBatches().iterator();
        if (it2.hasNext()) {
            maxId = ((BatchInfo) it2.next()).getId();
            while (it2.hasNext()) {
                Integer otherId = ((BatchInfo) it2.next()).getId();
                if (maxId.compareTo(otherId) < 0) {
                    maxId = otherId;
                }
            }
        }
        // Ids 0, 3 and 5 give a next index of 6; with no batches the index is 0.
        setBatchIndex((maxId != null ? maxId.intValue() : -1) + 1);
    }

    @Override
    public BatchInfo createBatch(int id) throws IOException {
        File file = new File(getRoot(), String.valueOf(id));
        // An existing directory is reused. mkdirs also creates missing parents, and on failure the
        // path is reported through DirectoryErrors.raise.
        if (!file.exists() && !file.mkdirs()) {
            DirectoryErrors.raise("Failed to create batch directory: ", file.getAbsolutePath());
            return null;
        }
        // Catches a path that already exists as a regular file.
        if (!file.isDirectory()) {
            PathErrors.raise("Batch path is not a directory: ", file.getAbsolutePath());
            return null;
        }
        return new BatchInfo(id, file, new EntriesFile(new File(file, "entries.bin")), 0, null, 16, null);
    }

    @Override
    public void visitBatch(BatchInfo batch, BatchEntryVisitor visitor) {
        // Uses the same data-file filter as the count in openBatches, so the files visited match
        // BatchInfo's count.
        File[] batchFiles = batch.getFile().listFiles();
        if (batchFiles == null) {
            batchFiles = new File[0];
        }
        ArrayList arrayList = new ArrayList();
        for (File file : batchFiles) {
            if (file.isFile()) {
                String name = file.getName();
                if (!CharComparator.areEqual(name, "entries.bin")) {
                    String name2 = file.getName();
                    if (!StringsKt.endsWith(name2, ".tmp", false)) {
                        arrayList.add(file);
                    }
                }
            }
        }
        if (!arrayList.isEmpty()) {
            Iterator it = CollectionsKt.sortedWith(arrayList, new FileNameComparator()).iterator();
            while (it.hasNext()) {
                File file2 = (File) it.next();
                String name3 = file2.getName();
                int dotIndex = StringIndexUtils.indexOfChar(name3, '.', 0, false, 6, null);
                // With a dot after the first character the name splits around it, e.g. "a.json"
                // gives ("a", "json"). A name with no dot, or starting with one, passes whole with
                // an empty extension.
                String baseName = dotIndex > 0 ? file2.getName().substring(0, dotIndex) : file2.getName();
                String extension = dotIndex > 0 ? file2.getName().substring(dotIndex + 1) : "";
                visitor.invoke(baseName, extension, file2);
            }
        }
    }

    @Override
    public boolean canEvict(BatchInfo batch) {
        // True if FileLocks.delete reports success on the batch directory, or if the directory is
        // already gone.
        return FileLocks.delete(batch.getFile()) || !batch.getFile().exists();
    }

    @Override
    public EntriesFile openBatch(BatchInfo batch) throws IOException {
        // Returns null for batches without "entries.bin", such as directories that hold only data
        // files.
        File file = new File(batch.getFile(), "entries.bin");
        if (!file.exists()) {
            return null;
        }
        return new EntriesFile(file);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public Companion() {
        }
    }
}
