/*
 * Holds a playlist id, an extras map and explicit and autoplay flags, all fixed at construction.
 */
package unnamed;

import java.util.Map;

public class PlaylistSnapshot
{
    public final String playlistId;
    public final Map extras;
    public final boolean explicit;
    public final boolean autoplay;

    public PlaylistSnapshot(String playlistId, Map extras, boolean explicit, boolean autoplay)
    {
        this.playlistId = playlistId;
        this.extras = extras;
        this.explicit = explicit;
        this.autoplay = autoplay;
    }

    public Map getExtras()
    {
        return extras;
    }

    public String getPlaylistId()
    {
        return playlistId;
    }

    public boolean isAutoplay()
    {
        return autoplay;
    }

    public boolean isExplicit()
    {
        return explicit;
    }

    /**
     * True when either flag is set; for example, explicit false with autoplay true gives true.
     */
    public boolean isExplicitOrAutoplay()
    {
        return explicit || autoplay;
    }
}
