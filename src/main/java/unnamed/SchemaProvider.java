/*
 * Declares one factory method that creates a Schema for a class.
 */
package unnamed;

public interface SchemaProvider {
    Schema createSchema(Class cls);
}
