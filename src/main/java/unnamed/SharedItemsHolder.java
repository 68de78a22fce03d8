/*
 * Static list holder; reading through the synchronized getter sets the accessed flag.
 */
package unnamed;

import java.util.List;

public abstract class SharedItemsHolder {
    public static List sharedItems;

    public static boolean accessed;

    public static synchronized List getSharedItems() {
        accessed = true;
        return sharedItems;
    }

}
