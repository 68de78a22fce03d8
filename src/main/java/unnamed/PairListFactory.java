/*
 * Implements TimelineMerger by passing the two lists to SimplePairedLists as given. empty pairs
 * two immutable empty lists.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class PairListFactory implements TimelineMerger {

  @Override
  public PairedLists merge(
      final List mediaItems,
      final List children) {
    return new SimplePairedLists(mediaItems, children);
  }

  @Override
  public PairedLists empty() {
    return new SimplePairedLists(ImmutableList.of(), ImmutableList.of());
  }
}
