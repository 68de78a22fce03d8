/*
 * File helpers that recurse through directories to sum sizes and delete trees, plus ordering files
 * by modification time.
 */
package ai.belmetor.library.util;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FileUtils {

    private FileUtils() {
    }

    public static void sortByLastModifiedAsc(List<File> files) {
        // Sorts the list in place, oldest first; files that don't exist report 0 and come first.
        Collections.sort(files, Comparator.comparingLong(File::lastModified));
    }

    /**
     * A file's length, or for a directory the total length of the files inside it.
     */
    public static long getSize(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, and also for a directory that can't be read, which
        // then counts as its own length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    public static void deleteDirectory(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; a failed
        // delete is silent.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        file.delete();
    }
}
