/*
 * Declares a support check and a schema-info lookup, both keyed by Class.
 */
package unnamed;

public interface MessageInfoLookup {

    boolean isSupported(Class cls);

    MessageSchemaInfo messageInfoFor(Class cls);
}
