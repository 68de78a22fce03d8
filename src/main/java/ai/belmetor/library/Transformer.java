/*
 * Single-method contract that turns one arbitrary object into another.
 */
package ai.belmetor.library;

public interface Transformer {
    Object transform(Object object);
}
