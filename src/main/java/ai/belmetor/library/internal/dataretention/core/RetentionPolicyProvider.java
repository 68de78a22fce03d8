package ai.belmetor.library.internal.dataretention.core;

/**
 * Declares a provider that provides a retention policy.
 */
public abstract class RetentionPolicyProvider {

    /**
     * Get the retention policy
     *
     * @return the retention policy
     */
    public abstract DataRetentionPolicy getRetentionPolicy();
}
