/*
 * ItemSource whose build wraps the stored items list in a new ItemList.
 */
package unnamed;

import java.util.List;

public class ListSource extends ItemSource
{
    public ListSource(List items)
    {
        super(items);
    }

    @Override
    public ItemList build()
    {
        return new ItemList(super.items);
    }
}
