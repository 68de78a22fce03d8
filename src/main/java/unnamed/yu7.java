/*
 * Declares an abstract AbstractProvider subclass that adds no members of its own.
 */
package unnamed;

public abstract class yu7 extends AbstractProvider {
}
