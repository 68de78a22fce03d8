package ai.belmetor.library.internal.dataretention.core;

import ai.belmetor.library.internal.dataretention.files.FileRetentionProviderSource;

import java.util.Collection;

/**
 * Stored data that a retention session collects as disposables.
 */
public abstract class DataRetentionTarget {
    protected final FileRetentionProviderSource providerSource;

    protected DataRetentionTarget(FileRetentionProviderSource providerSource) {
        this.providerSource = providerSource;
    }

    public abstract Collection collectEntries();
}
