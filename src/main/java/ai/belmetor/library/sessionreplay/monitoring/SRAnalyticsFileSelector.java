/*
 * Resolves a directory to its analytics file for file store operations. No checks are made on the
 * directory or the file.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.internal.filestore.FileSelector;

import androidx.annotation.NonNull;

import java.io.File;

public final class SRAnalyticsFileSelector implements FileSelector<AnalyticsDirectory> {
    @Override
    public File invoke(@NonNull AnalyticsDirectory analyticsDirectory) {
        return analyticsDirectory.getAnalyticsFile();
    }
}
