/*
 * Supplies shared empty values: a cached empty index array, a constant empty range, and a factory
 * that builds a new empty range on each call.
 */
package unnamed;

public abstract class EmptyValues 
{
    public static final IntValues EMPTY_RANGE = new IntValues(0);

    public static final int[] getEmptyIndices()
    {
        return EMPTY_INDICES;
    }

    public static final IntValues getEmptyRange()
    {
        // Uses the constructor's default capacity
        return new IntValues(0, 1, null);
    }

    public static final int[] EMPTY_INDICES = new int[] {};

}
