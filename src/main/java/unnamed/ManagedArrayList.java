/*
 * Abstract random-access mutable list base that passes false to its AbstractMutableList parent.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class ManagedArrayList extends AbstractMutableList implements ListApi.Element, RandomAccess, ListMarker {
    protected ManagedArrayList() {
        super(false);
    }
}
