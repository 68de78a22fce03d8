/*
 * Holds a UI node together with its depth, its viewport bounds in window coordinates and its
 * NodeCoordinates, in final fields set once by the constructor and read through the getters.
 */
package unnamed;

public final class ScrollCaptureCandidate {
    public final UiNode getNode() {
        return this.node;
    }

    public final int getDepth() {
        return this.depth;
    }

    public final BoundsRect getViewportBoundsInWindow() {
        return this.viewportBoundsInWindow;
    }

    public final NodeCoordinates getCoordinates() {
        return this.coordinates;
    }

    public final UiNode node;

    public final int depth;

    public final BoundsRect viewportBoundsInWindow;

    public final NodeCoordinates coordinates;

    public ScrollCaptureCandidate(UiNode node, int depth, BoundsRect viewportBoundsInWindow, NodeCoordinates coordinates) {
        this.node = node;
        this.depth = depth;
        this.viewportBoundsInWindow = viewportBoundsInWindow;
        this.coordinates = coordinates;
    }

    /**
     * Lists all four fields in declaration order, each through its own toString.
     */
    public String toString() {
        return "ScrollCaptureCandidate(node=" + this.node + ", depth=" + this.depth + ", viewportBoundsInWindow=" + this.viewportBoundsInWindow + ", coordinates=" + this.coordinates + ")";
    }
}
