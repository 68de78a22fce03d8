/*
 * Abstract subclass of BaseShape that declares no members of its own.
 */
package unnamed;

public abstract class AbstractShape extends BaseShape {
}
