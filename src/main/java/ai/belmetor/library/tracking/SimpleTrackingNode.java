/*
 * Plain ScreenInfo holding an id, two names and timing state. activate stamps activationTime with
 * TimeUtils.nanoTime and sets active. defineByUser stamps userDefinitionTime. Both times start at
 * -1 until first stamped, and visible is always true.
 */
package ai.belmetor.library.tracking;

import ai.belmetor.library.util.TimeUtils;

public final class SimpleTrackingNode implements ScreenInfo {

    private final int nodeId;
    private final String simpleName;
    private final String fullName;
    private final boolean visible;
    private long activationTime;
    private long userDefinitionTime;
    private boolean active;

    public SimpleTrackingNode(int uid, String simpleName, String fullName) {
        // Null names are rejected with a NullPointerException via getClass.
        simpleName.getClass();
        fullName.getClass();
        this.nodeId = uid;
        this.simpleName = simpleName;
        this.fullName = fullName;
        this.visible = true;
        this.activationTime = -1L;
        this.userDefinitionTime = -1L;
    }

    public void setActivationTime(long activationTime) {
        this.activationTime = activationTime;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void activate() {
        // Each activation overwrites the previous time, so only the latest one is kept.
        setActivationTime(TimeUtils.nanoTime());
        setActive(true);
    }

    public void setUserDefinitionTime(long userDefinitionTime) {
        this.userDefinitionTime = userDefinitionTime;
    }

    /**
     * activationTime is kept, so getActivationTime still reports the last activation while the
     * node is inactive.
     */
    @Override
    public void deactivate() {
        setActive(false);
    }

    @Override
    public void defineByUser() {
        setUserDefinitionTime(TimeUtils.nanoTime());
    }

    @Override
    public long getActivationTime() {
        return activationTime;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public int getId() {
        return nodeId;
    }

    @Override
    public String getSimpleName() {
        return simpleName;
    }

    @Override
    public long getUserDefinitionTime() {
        return userDefinitionTime;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
