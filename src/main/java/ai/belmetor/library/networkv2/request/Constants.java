package ai.belmetor.library.networkv2.request;

/**
 * SDK backend hosts. The system property "belmetor.host" (scheme, host and port, e.g.
 * http://127.0.0.1:8080) points all of them at another server.
 */
public final class Constants {
    public static final String HOST = System.getProperty("belmetor.host", "https://api.belmetor.ai");
    public static final String LOGS_HOST = System.getProperty("belmetor.host", "https://api.sdk-logs.example");
    public static final String BASE_URL = HOST + "/api/sdk/v3";
    public static final String APM_BASE_URL = HOST;

    private Constants() {
    }
}
