package unnamed;

import java.util.Map;

/**
 * Exposes its contents as a map.
 */
public interface ItemMapSource {
    /**
     * Returns a raw Map, so entry types are unchecked by callers.
     */
    public Map asMap();
}
