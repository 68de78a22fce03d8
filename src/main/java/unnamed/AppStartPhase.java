/*
 * Lists the app-start stages in the order they happen.
 */
package unnamed;

public enum AppStartPhase {
    APP_CREATION,
    ACTIVITY_CREATION,
    ACTIVITY_START
}
