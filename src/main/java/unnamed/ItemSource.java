/*
 * Supplies a raw, untyped Set of items; implementers define its contents.
 */
package unnamed;

import java.util.Set;

public interface ItemSource {

    Set getItems();
}
