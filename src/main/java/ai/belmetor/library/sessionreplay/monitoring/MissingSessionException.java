/*
 * Checked exception whose message is the session id followed by " Doesn't exist."
 */
package ai.belmetor.library.sessionreplay.monitoring;

public final class MissingSessionException extends Exception {
    public MissingSessionException(String sessionId) {
        super(sessionId + " Doesn't exist.");
    }
}
