package ai.belmetor.library.internal.dataretention.files;

import ai.belmetor.library.internal.dataretention.core.RetentionPolicyProvider;

/**
 * Declares a provider that provides a file source and a retention policy.
 */
public abstract class FileRetentionProvider extends RetentionPolicyProvider {

    /**
     * Get the file source
     *
     * @return the file source
     */
    public abstract FileSource getSource();

    /**
     * Declares no methods, so each subclass defines its own way of creating providers.
     */
    public static abstract class FileRetentionBuilder {
    }
}
