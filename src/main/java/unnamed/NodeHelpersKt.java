/*
 * Helpers for pointer hit tests, adding children and tree walks. The first three methods only
 * forward to the other three.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class NodeHelpersKt {
    public static final boolean containsPoint(PointerNode node, long point) {
        return hitTestNode(node, point);
    }

    public static final void attachChild(NodeContainer container, ChildNode child) {
        addChildNode(container, child);
    }

    public static final void traverseDescendants(TreeNode root, Function1 visitor) {
        traverseChildren(root, visitor);
    }

    // The point packs x in the high and y in the low 32 bits, both as float bits.
    public static final boolean hitTestNode(PointerNode node, long point) {
        if (!node.getNode().isAttached()) {
            return false;
        }
        NodeCoordinates coordinates = LayoutNodes.requireLayoutNode(node).getCoordinates();
        if (!coordinates.isAttached()) {
            return false;
        }
        long position = CoordinateUtils.positionInWindow(coordinates);
        float left = Float.intBitsToFloat((int) (position >> 32));
        float top = Float.intBitsToFloat((int) (position & 4294967295L));
        float right = left + ((int) (node.getSize() >> 32));
        float bottom = top + ((int) (node.getSize() & 4294967295L));
        float x = Float.intBitsToFloat((int) (point >> 32));
        if (left <= x && x <= right) {
            float y = Float.intBitsToFloat((int) (point & 4294967295L));
            if (top <= y && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    public static final void addChildNode(NodeContainer container, ChildNode child) {
        // The child is added to the container before it is attached.
        container.addChild(child);
        container.attachChild(child);
    }

    public static final void traverseChildren(TreeNode root, Function1 visitor) {
        // The root is visited first, and its subtree is walked only when the visitor returns
        // ContinueTraversal.
        if (visitor.invoke(root) != TraversalAction.ContinueTraversal) {
            return;
        }
        SubtreeTraverser.traverse(root, visitor);
    }
}
