/*
 * Operations for clearing, adding, removing, refreshing and querying feature flags, where removal
 * takes keys as strings.
 */
package ai.belmetor.library.featuresflags.managers;

import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag;

import java.util.List;

public interface FeatureFlagsManager {
  void clearFeatureFlags();

  List getFeatureFlagsForPercentage(float percentage);

  void refreshFeatureFlags();

  void addFeatureFlags(BelmetorFeatureFlag... belmetorFeatureFlags);

  void removeFeatureFlags(String... belmetorFeatureFlags);
}
