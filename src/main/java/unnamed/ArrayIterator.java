/*
 * Advances the cursor index by two and returns the element just before the new index.
 */
package unnamed;

public final class ArrayIterator extends ArrayCursor
{
    public Object next()
    {
        Checks.checkState(hasMore());
        setIndex(getIndex() + 2);
        return getArray()[getIndex() - 1];
    }
}
