package ai.belmetor.library.internal.dataretention.files.logs;

import ai.belmetor.library.internal.dataretention.files.FileEntry;

import java.io.File;

public class LogFileEntry extends FileEntry {

    public LogFileEntry(File file) {
        super(file);
    }
}
