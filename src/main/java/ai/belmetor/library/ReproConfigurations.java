/*
 * Mutable map from integer keys to integer modes; getModesMap returns the live map itself.
 */
package ai.belmetor.library;

import java.util.HashMap;
import java.util.Map;

public class ReproConfigurations {
    private final Map<Integer, Integer> modesMap = new HashMap<>();

    public Map<Integer, Integer> getModesMap() {
        return modesMap;
    }
}
