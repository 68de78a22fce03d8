/*
 * Work with no arguments and no result, handed to APIChecker.
 */
package ai.belmetor.library.apichecker;

public interface VoidRunnable {
    void run();
}
