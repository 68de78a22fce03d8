package ai.belmetor.library;

import kotlin.Pair;
import ai.belmetor.library.map.Mapper;

/**
 * Maps an object represented by a {@link Pair} to a {@link Integer} containing the id of the corresponding
 * platform.
 */
public final class PlatformIdMapper implements Mapper<Pair, Integer> {

    @Override
    public Integer map(Pair pair) {
        // The first element must be a String; a null name throws NullPointerException at the
        // switch, and any other type fails the cast.
        String platform = (String) pair.getFirst();
        int platformId;
        // Matching is exact and case-sensitive, so "android" falls through to the default branch.
        switch (platform) {
            case "ANDROID":
                platformId = 2;
                break;
            case "RN":
                platformId = 4;
                break;
            case "XAMARIN":
                platformId = 5;
                break;
            case "CORDOVA":
                platformId = 6;
                break;
            case "UNITY":
                platformId = 7;
                break;
            case "FLUTTER":
                platformId = 8;
                break;
            default:
                // Unknown platform names fall back to the id carried by the pair itself
                platformId = ((Number) pair.getSecond()).intValue();
        }
        return platformId;
    }
}
