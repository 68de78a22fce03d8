/*
 * Abstract base that implements Transformer and adds no members of its own.
 */
package unnamed;

public abstract class BaseTransformer implements Transformer {
}
