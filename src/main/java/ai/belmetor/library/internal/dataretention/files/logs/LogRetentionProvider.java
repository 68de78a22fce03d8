/*
 * Builds anonymous log retention providers that pair a fixed policy with a source for one
 * directory, listed through LogFileSourceFactory. createProvider captures the directory and the
 * policy. Each getSource call creates a new factory and source, so the directory is only read when
 * entries are listed.
 */
package ai.belmetor.library.internal.dataretention.files.logs;

import ai.belmetor.library.internal.dataretention.core.DataRetentionPolicy;
import ai.belmetor.library.internal.dataretention.files.FileRetentionProvider;
import ai.belmetor.library.internal.dataretention.files.FileRetentionProvider.FileRetentionBuilder;
import ai.belmetor.library.internal.dataretention.files.FileSource;
import ai.belmetor.library.internal.dataretention.files.RetentionFilter;

/**
 * A concrete implementation of a FileRetentionProvider that uses a LogFileSourceFactory to build a source
 * from a directory.
 */
public abstract class LogRetentionProvider extends FileRetentionProvider {

    /**
     * An implementation of FileRetentionBuilder that creates LogRetentionProvider instances.
     */
    public static class LogRetentionBuilder extends FileRetentionBuilder {

        public FileRetentionProvider createProvider(final String directory,
                                                    final DataRetentionPolicy policy,
                                                    final RetentionFilter... filters) {
            return new LogRetentionProvider() {
                @Override
                public DataRetentionPolicy getRetentionPolicy() {
                    return policy;
                }

                @Override
                public FileSource getSource() {
                    // Files added to the directory after the provider was built are still seen,
                    // because listing happens later, in listEntries.
                    return new LogFileSourceFactory().sourceForDirectory(directory);
                }
            };
        }
    }
}
