package unnamed;

import java.util.Map;
import java.util.Set;

/** Library badges: unplayed recent episodes per podcast key, and the podcasts live right now. */
public class BadgeState {
    public final Map<String, Integer> newEpisodeCounts;
    public final Set<String> liveKeys;

    public BadgeState(Map<String, Integer> newEpisodeCounts, Set<String> liveKeys) {
        this.newEpisodeCounts = newEpisodeCounts;
        this.liveKeys = liveKeys;
    }

    public Map<String, Integer> getNewEpisodeCounts() {
        return newEpisodeCounts;
    }

    public Set<String> getLiveKeys() {
        return liveKeys;
    }
}
