package unnamed;

import java.io.Serializable;

/**
 * A transcript file of an episode: its URL and transcript type as the catalog lists them.
 */
public class PlaybackEvent implements Serializable {
    public final String url;
    public final String type;

    public PlaybackEvent(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
