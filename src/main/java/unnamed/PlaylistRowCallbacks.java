/*
 * Interface for playlist rows that adds no members to RowCallbacks.
 */
package unnamed;

public interface PlaylistRowCallbacks extends RowCallbacks
{
}
