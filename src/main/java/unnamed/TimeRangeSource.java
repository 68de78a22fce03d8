package unnamed;

import java.util.List;

/**
 * Represents an object that provides a range, its items and its source.
 */
public interface TimeRangeSource
{
    /**
     * Get the range
     * @return The range
     */
    ValueRange getRange();

    /**
     * Get the items of this object.
     * @return The items
     */
    List getItems();

    /**
     * Get the underlying source of the object.
     * @return The source.
     */
    DataSource getSource();
}
