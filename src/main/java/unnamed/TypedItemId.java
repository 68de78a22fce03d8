/*
 * Pairs an integer item index with whether that item is a podcast or an episode, both fixed at
 * construction.
 */
package unnamed;

public class TypedItemId
{
    public enum ItemType
    {
        PODCAST,
        EPISODE
    }

    public final int itemIndex;
    public final ItemType itemType;

    public TypedItemId(int itemIndex, ItemType itemType)
    {
        this.itemIndex = itemIndex;
        this.itemType = itemType;
    }

    public int getItemIndex()
    {
        return itemIndex;
    }

    public ItemType getItemType()
    {
        return itemType;
    }
}
