/*
 * Holds three shared StateMarker instances, labelled DONE, NULL and UNINITIALIZED.
 */
package unnamed;

public abstract class Sentinels {
    public static final StateMarker doneSentinel = new StateMarker("DONE");
    public static final StateMarker nullSentinel = new StateMarker("NULL");
    public static final StateMarker uninitializedSentinel = new StateMarker("UNINITIALIZED");
}
