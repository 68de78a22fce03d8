package ai.belmetor.library.sessionV3.providers;

/**
 * App and device data recorded on a v3 session, plus whether a session is active.
 */
public interface SessionDataProvider {
    String getOs();

    String getAppVersion();

    String getDevice();

    String getAppToken();

    String getSdkVersion();

    String getLocale();

    String getScreenSize();

    boolean isSessionActive();
}
