/*
 * Declares Listener as an interface adding nothing to BaseListener.
 */
package unnamed;

public interface Listener extends BaseListener {}
