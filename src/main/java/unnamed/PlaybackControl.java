/*
 * Adapts a PlaybackController and a PlaybackPolicy to PlaybackCapability. Readiness and enabling
 * go to the controller, permission goes to the policy, and the priority is fixed at 100.
 */
package unnamed;

public final class PlaybackControl
implements PlaybackCapability
{
    public final PlaybackController controller;
    public final PlaybackPolicy policy;
    
    @Override
    public void setEnabled(boolean enabled)
    {
        controller.setEnabled(enabled);
    }
    
    public PlaybackControl(PlaybackController nu9Controller, PlaybackPolicy policy)
    {
        controller = nu9Controller;
        this.policy = policy;
    }
    
    @Override
    public boolean canPlay()
    {
        // A ready controller is not enough on its own; SystemState.isAvailable must also be true.
        return isReady() && SystemState.isAvailable();
    }
    
    @Override
    public int getPriority()
    {
        return 100;
    }
    
    @Override
    public boolean isAllowed()
    {
        return policy.isAllowed();
    }
    
    @Override
    public boolean isReady()
    {
        return controller.isReady();
    }
}
