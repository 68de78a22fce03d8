/*
 * Abstract base joining MainDispatcher with the DelayedScheduler interface, adding no members.
 */
package unnamed;

public abstract class NetworkRequestBase extends MainDispatcher implements DelayedScheduler {
}
