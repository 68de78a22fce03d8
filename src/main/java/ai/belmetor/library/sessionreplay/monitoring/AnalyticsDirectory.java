/*
 * Represents a directory named by directoryName inside the given monitoring spans directory.
 * getAnalyticsFile resolves analytics.txt within it but does not create the file.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.internal.filestore.Directory;

import java.io.File;

public final class AnalyticsDirectory extends Directory {

    private final String directoryName;

    public AnalyticsDirectory(String directoryName, MonitoringSpansDirectory parentSpansDir) {
        super(parentSpansDir, directoryName);

        this.directoryName = directoryName;
    }

    public final File getAnalyticsFile() {
        return new File(this, "analytics.txt");
    }

    public final String getDirectoryName() {
        return directoryName;
    }
}
