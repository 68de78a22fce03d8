/*
 * Reports whether the app is currently running in the background.
 */
package ai.belmetor.library.sessionV3.providers;

public interface ForegroundChecker {

    boolean isInBackground();
}
