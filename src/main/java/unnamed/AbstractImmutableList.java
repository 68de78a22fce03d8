/*
 * Base for random-access list types; it passes false to its BaseList constructor.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractImmutableList extends BaseList implements ListContracts.TypedList, RandomAccess, CollectionMarker {
  protected AbstractImmutableList() {
    super(false);
  }
}
