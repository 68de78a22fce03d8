/*
 * Reads a CompositionLocal value for a modifier node from the local map of its layout node, and
 * reports an error through ThrowHelpers when the node is not attached.
 */
package unnamed;

public abstract class CompositionLocalReader {
    public static final Object readCompositionLocal(LocalConsumerNode node, CompositionLocalKey local) {
        if (!node.getNode().isAttached()) {
            ThrowHelpers.throwIllegalState("Cannot read CompositionLocal because the Modifier node is not currently attached.");
        }
        return NodeUtils.requireLayoutNode(node).getLocalMap().get(local);
    }
}
