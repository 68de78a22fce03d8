package ai.belmetor.library.sessionV3.providers;

import java.util.List;
import java.util.Map;

/**
 * Used to provide and manage session's data readiness
 */
public interface FeatureSessionLazyDataProvider {
    /**
     * Checks Session data readiness
     *
     * @param sessionIds list of session ids to check
     * @return a [Map] with key as session id and value as readiness boolean
     */
    Map<String, Boolean> isDataReady(List<String> sessionIds);
}
