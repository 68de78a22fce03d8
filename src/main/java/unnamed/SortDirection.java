/*
 * Two sort orders, ascending and descending, with no behaviour of their own.
 */
package unnamed;

public enum SortDirection {
    ASC,
    DESC
}
