/*
 * A modifier node with an empty kind set whose only state is an active flag; activate sets it,
 * deactivate clears it, and the node prints as "<tail>".
 */
package unnamed;

public final class TailNode extends UiModifier.Node {
    public boolean active;

    public TailNode() {
        this.setKindSet(0);
    }

    @Override
    public void activate() {
        this.active = true;
    }

    @Override
    public void deactivate() {
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }

    @Override
    public String toString() {
        return "<tail>";
    }
}
