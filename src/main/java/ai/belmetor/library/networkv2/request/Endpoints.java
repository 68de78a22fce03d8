package ai.belmetor.library.networkv2.request;

/**
 * Full URLs of the session replay upload endpoints. ":session_id" is replaced by the id of the
 * session part being uploaded.
 */
public final class Endpoints {
    public static final String SESSION_LOGS = Constants.BASE_URL + "/sessions/:session_id/logs";
    public static final String SESSION_SCREENSHOTS = Constants.BASE_URL + "/sessions/:session_id/screenshots";

    private Endpoints() {
    }
}
