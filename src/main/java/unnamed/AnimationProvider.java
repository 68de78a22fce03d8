/*
 * Declares a pair of int animation values, one for entering and one for exiting.
 */
package unnamed;

public interface AnimationProvider {
    int getEnterAnimation();

    int getExitAnimation();
}
