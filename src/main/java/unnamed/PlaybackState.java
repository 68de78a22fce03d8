/*
 * Four named constants with no fields or behaviour of their own.
 */
package unnamed;

public enum PlaybackState {
    LATEST, POPULAR, PLAYLIST, PODCAST
}
