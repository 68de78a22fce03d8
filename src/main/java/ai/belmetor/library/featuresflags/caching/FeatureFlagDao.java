/*
 * Declares storage operations for feature flags: bulk and varargs insert, reading by a snapshot
 * time, trimming to a limit, and clearing.
 */
package ai.belmetor.library.featuresflags.caching;

import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag;

import java.util.List;

public interface FeatureFlagDao {
    void insertAll(List<String> keys);

    void insert(BelmetorFeatureFlag... flags);

    List<BelmetorFeatureFlag> getFlags(float snapshotTime);

    int trimToLimit(int limit);

    void deleteAll();
}
