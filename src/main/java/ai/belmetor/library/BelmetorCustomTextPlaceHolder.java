/*
 * Holds texts chosen by the host app for SDK strings, keyed by Key. A key that was never set reads
 * as null, and setting it again replaces the value.
 */
package ai.belmetor.library;

public class BelmetorCustomTextPlaceHolder {
    /**
     * With an EnumMap, set with a null key throws NullPointerException, get with a null key
     * returns null, and null values are allowed.
     */
    private final java.util.Map<Key, String> placeHolders = new java.util.EnumMap<>(Key.class);

    public void set(Key key, String value) {
        placeHolders.put(key, value);
    }

    public String get(Key key) {
        return placeHolders.get(key);
    }

    public enum Key {
        BETA_WELCOME_MESSAGE_WELCOME_STEP_TITLE,
        BETA_WELCOME_MESSAGE_WELCOME_STEP_CONTENT,
        BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_TITLE,
        BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
        BETA_WELCOME_MESSAGE_FINISH_STEP_TITLE,
        BETA_WELCOME_MESSAGE_FINISH_STEP_CONTENT,
        LIVE_WELCOME_MESSAGE_TITLE,
        LIVE_WELCOME_MESSAGE_CONTENT,
        CHATS_TEAM_STRING_NAME,
        FEATURES_REQUEST,
        FEATURES_REQUEST_ADD_FEATURE_TOAST,
        REPORT_SUCCESSFULLY_SENT,
        SUCCESS_DIALOG_HEADER,
        VIDEO_RECORDING_FAB_BUBBLE_HINT
    }
}
