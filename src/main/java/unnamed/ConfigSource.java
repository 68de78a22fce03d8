/*
 * Marker interface joining ConfigBinding and ValueHolder into one type, adding nothing.
 */
package unnamed;

public interface ConfigSource extends ConfigBinding, ValueHolder {
}
