/*
 * Supplies an empty Timeline and merges a list of timelines with a list of updates.
 */
package unnamed;

import java.util.List;

public interface TimelineMerger {
  Timeline empty();

  Timeline merge(List timelines, List updates);
}
