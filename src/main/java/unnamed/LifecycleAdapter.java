/*
 * Forwards start events to the target's onStart and ignores stop events.
 */
package unnamed;

public class LifecycleAdapter implements LifecycleDispatcher {
    @Override
    public void dispatchStart(LifecycleTarget lifecycle) {
        lifecycle.onStart();
    }

    @Override
    public void dispatchStop(LifecycleTarget lifecycle) {
    }
}
