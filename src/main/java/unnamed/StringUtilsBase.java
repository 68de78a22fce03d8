package unnamed;

/**
 * Root of the string helper classes (StringBuilderUtils and the classes built on it); it adds no
 * members of its own.
 */
public abstract class StringUtilsBase {
}
