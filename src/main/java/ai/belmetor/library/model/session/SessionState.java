/*
 * The two session lifecycle states: START and FINISH.
 */
package ai.belmetor.library.model.session;

public enum SessionState {
    START, FINISH
}
