/*
 * Walks depth-first through the nodes below a traversal node and calls the visitor on those that
 * match it. A Store serves as an explicit stack. It starts with the scope's child, or, when there
 * is no child, with whatever NodeHelper.pushNode adds for the scope itself. Each popped node whose
 * kind set shares bits with the mask is searched for traversal nodes that have the scope's key and
 * pass AncestorCheck. The visitor's TraversalControl result decides whether the walk stops, skips
 * that node's descendants, or goes on.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class SubtreeTraverser {
    public static final void traverseSubtree(TraversalNode scope, NodeVisitor block) {
        int nodeType = NodeKindMask.identity(262144);
        // The walk needs an attached scope; an unattached one is rejected with the given message
        // before any node is read.
        if (!scope.getNode().isAttached()) {
            ThrowHelpers.throwIllegalState("visitSubtreeIf called on an unattached node");
        }
        // The stack starts empty with room for 16 entries.
        Store stack = new Store(new UiModifier.Node[16], 0);
        UiModifier.Node child = scope.getNode().getChild();
        if (child == null) {
            NodeHelper.pushNode(stack, scope.getNode(), false);
        } else {
            stack.add(child);
        }

        TraversalNode t;
        outer:
        while (stack.size() != 0) {
            UiModifier.Node node = (UiModifier.Node) stack.removeAt(stack.size() - 1);
            // Nodes whose kind set lacks the mask bits are not visited, but their descendants are
            // still pushed below.
            if ((node.getKindSet() & nodeType) != 0) {
                // If any children are set to visit, ...
                for (UiModifier.Node n = node; n != null; n = n.getChild()) {
                    if ((n.getAggregateChildKindSet() & nodeType) != 0) {
                        // ...walk the children, ...
                        for (UiModifier.Node x = n; x != null; x = NodeHelper.nextNode(null)) {
                            if (x instanceof TraversalNode) {
                                t = (TraversalNode) x;
                                // ... if the key of a traversable node equals the key of the scope
                                // and the ancestor check matches, ...
                                TraversalControl decision = Intrinsics.areEqual(scope.getKey(), t.getKey())
                                        && AncestorCheck.matches(scope, t)
                                        // visit it
                                        ? (TraversalControl) block.invoke(t)
                                        : TraversalControl.ContinueTraversal;

                                // Now visit descendants based on traversal decision
                                if (decision == TraversalControl.CancelTraversal) {
                                    // Cancelling ends the whole walk at once, and entries left on
                                    // the stack are never visited.
                                    return;
                                } else if (decision == TraversalControl.SkipSubtreeAndContinueTraversal) {
                                    // This jumps to the next stack entry without reaching the push
                                    // below, so this node's descendants are never visited.
                                    continue outer;
                                }
                            } else {
                                x.getAggregateChildKindSet();
                            }
                        }
                    }
                }
            }
            // Pushing the descendants here makes them pop before older entries, which gives the
            // depth-first order.
            NodeHelper.pushNode(stack, node, false);
        }
    }
}
