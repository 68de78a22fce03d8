/*
 * Marker type that extends FormatContract and declares no members of its own.
 */
package unnamed;

public interface FormatMarker extends FormatContract {
}
