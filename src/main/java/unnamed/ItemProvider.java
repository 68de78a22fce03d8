/*
 * Single-method interface mapping an int position to an Item.
 */
package unnamed;

public interface ItemProvider {
    public Item getItem(int position);
}
