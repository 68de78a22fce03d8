/*
 * ScreenInfo wrapper that forwards the ScreenInfo calls to a delegate and keeps a mutable link to
 * a parent NodeContainer. Only activate adds behavior: it first activates the parent when that
 * parent is itself an inactive ScreenInfo, then activates the delegate. clean drops the parent
 * link and setParent replaces it. ComposeNodeFactory builds nodes backed by SimpleTrackingNode,
 * using the tag as both simple and full name.
 */
package ai.belmetor.library.tracking;

public final class ComposeNode implements ScreenInfo {

    private final ScreenInfo delegate;
    private NodeContainer parent;

    public ComposeNode(ScreenInfo screen, NodeContainer parent) {
        // getClass rejects a null screen with a NullPointerException at construction.
        screen.getClass();
        this.delegate = screen;
        this.parent = parent;
    }

    /**
     * Only a parent that is a ScreenInfo and not yet active is activated; an already active parent
     * is left untouched, so its activate is not called again.
     */
    private final void activateParent() {
        ScreenInfo screenParent;
        NodeContainer container = this.parent;
        if (container == null) {
            return;
        }

        screenParent = container instanceof ScreenInfo ? (ScreenInfo) container : null;
        if (screenParent == null) {
            return;
        }

        if (screenParent.isActive()) {
            return;
        }

        screenParent.activate();
    }

    @Override
    public void activate() {
        activateParent();
        delegate.activate();
    }

    /**
     * After clean, activate affects only the delegate until setParent attaches a new parent.
     */
    public final void clean() {
        parent = null;
    }

    @Override
    public void deactivate() {
        delegate.deactivate();
    }

    @Override
    public void defineByUser() {
        delegate.defineByUser();
    }

    @Override
    public long getActivationTime() {
        return delegate.getActivationTime();
    }

    public final ScreenInfo getDelegate() {
        return delegate;
    }

    @Override
    public String getFullName() {
        return delegate.getFullName();
    }

    @Override
    public int getId() {
        return delegate.getId();
    }

    public final NodeContainer getParent() {
        return parent;
    }

    @Override
    public String getSimpleName() {
        return delegate.getSimpleName();
    }

    @Override
    public long getUserDefinitionTime() {
        return delegate.getUserDefinitionTime();
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    public final void setParent(NodeContainer nodeContainer) {
        parent = nodeContainer;
    }

    public static final class ComposeNodeFactory {

        public static final ComposeNodeFactory INSTANCE = new ComposeNodeFactory();

        private ComposeNodeFactory() {

        }


        /**
         * Null tag or parent fails with a NullPointerException; uid becomes the node id.
         */
        public final ComposeNode create(int uid, String tag, NodeContainer parent) {
            tag.getClass();
            parent.getClass();
            return new ComposeNode(
                    new SimpleTrackingNode(uid, tag, tag),
                    parent
            );
        }
    }
}
