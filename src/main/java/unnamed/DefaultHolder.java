/*
 * Holds one shared DefaultSuppressionStrategy as the default SuppressionStrategy.
 */
package unnamed;

public abstract class DefaultHolder {
    public static final SuppressionStrategy defaultInstance = new DefaultSuppressionStrategy();
}
