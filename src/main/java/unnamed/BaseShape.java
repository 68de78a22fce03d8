/*
 * Declares an abstract type that adds no members to StringBuilderUtils.
 */
package unnamed;

public abstract class BaseShape extends StringBuilderUtils {}
