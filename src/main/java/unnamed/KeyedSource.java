/*
 * Source identified by a string key that accepts a KeyedSourceListener.
 */
package unnamed;

public interface KeyedSource {
    String getKey();
    void setListener(KeyedSourceListener mediationListener);
}
