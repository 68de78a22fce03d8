/*
 * Four sort orders; asArray returns a new array holding them in declaration order.
 */
package unnamed;

public enum SortOrder {
    NEWEST_FIRST,
    OLDEST_FIRST,
    CUSTOM,
    NOT_SPECIFIED;

    public static SortOrder[] asArray() {
        return new SortOrder[]{NEWEST_FIRST, OLDEST_FIRST, CUSTOM, NOT_SPECIFIED};
    }
}
