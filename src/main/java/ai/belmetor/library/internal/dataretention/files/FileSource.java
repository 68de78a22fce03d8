package ai.belmetor.library.internal.dataretention.files;

import ai.belmetor.library.util.BelmetorSDKLogger;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A source is responsible for listing the files (or file entries) it currently holds.
 * Usually each type of files has a matching source type.
 */
public abstract class FileSource {

    /**
     * Subclasses must implement this method; responsible for listing all the entries of this source.
     *
     * @return a collection of file entries
     */
    public abstract Collection listEntries();

    /**
     * A helper class to create file sources for a directory
     */
    public static abstract class FileSourceFactory {

        /**
         * Create a file entry for a certain file source factory
         *
         * @param file the file to create and entry for
         * @return the file entry
         */
        public abstract FileEntry createEntry(File file);

        /**
         * Create a new file source object for a directory
         *
         * @param directory a directory file
         * @return a file source object that has the list of files inside the directory
         */
        public FileSource sourceForDirectory(final String directory) {

            // The directory is listed again on every listEntries call, so the result reflects the
            // directory at call time.
            return new FileSource() {
                @Override
                public Collection listEntries() {
                    return listDirectoryEntries(directory);
                }
            };
        }

        /**
         * Never returns null: a missing directory, a non-directory path or a failure gives an
         * empty or partial list.
         */
        public Collection listDirectoryEntries(String directoryPath) {

            List entries = new LinkedList();

            try {
                File dir = new File(directoryPath);
                // File.listFiles returns null when the path is not a directory or cannot be read,
                // so null is checked before iterating.
                File[] listFiles = dir.listFiles();
                if (dir.exists() && listFiles != null) {
                    for (File file : listFiles) {
                        // Each file becomes an entry of the subclass's concrete type through
                        // createEntry.
                        entries.add(createEntry(file));
                    }
                }
            } catch (Exception e) {
                // Entries created before the exception are still returned, so the result can be
                // partial.
                BelmetorSDKLogger.e("BELMETOR-Core", "Error while getting files to delete", e);
            }

            return entries;
        }
    }
}
