/*
 * Gives the directory-listing factory LogFileEntry objects, so each file found in a listed
 * directory becomes a log entry.
 */
package ai.belmetor.library.internal.dataretention.files.logs;

import ai.belmetor.library.internal.dataretention.files.FileEntry;
import ai.belmetor.library.internal.dataretention.files.FileSource.FileSourceFactory;

import java.io.File;

/**
 * A creator of file entries.
 */
public class LogFileSourceFactory extends FileSourceFactory {

    @Override
    public FileEntry createEntry(File file) {
        return new LogFileEntry(file);
    }
}
