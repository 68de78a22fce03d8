/*
 * Bases the collection's size on getCount, which subclasses supply.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class CountedCollection extends AbstractCollection implements Collection, WrapperInterface {
    public abstract int getCount();

    @Override
    public final int size() {
        return this.getCount();
    }
}
