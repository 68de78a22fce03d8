/*
 * Interface exposing a list of items, a name, an active flag, an index, a count and an integer
 * key.
 */
package unnamed;

import java.util.ArrayList;

public interface Trackable {
    ArrayList getItems();

    String getName();

    boolean isActive();

    int getIndex();

    int getCount();

    int getKey();
}
