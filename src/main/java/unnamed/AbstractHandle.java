/*
 * Abstract subtype of Transport.BaseSpec that declares nothing of its own.
 */
package unnamed;

public abstract class AbstractHandle extends Transport.BaseSpec {
}
