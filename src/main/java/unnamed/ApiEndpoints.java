/*
 * Builds the sessions URL by adding a versioned "/apm/v1" path and "/sessions" to the library's
 * base URL.
 */
package unnamed;

import ai.belmetor.library.networkv2.request.Constants;

public interface ApiEndpoints {

    interface ApmEndpoints {
        String APM_BASE_URL = Constants.APM_BASE_URL + "/apm/v1";
    }

    String sessionsUrl = ApmEndpoints.APM_BASE_URL + "/sessions";
}
