/*
 * Keeps one shared root list of tree items in a volatile static, which setRoot, clearRoot and
 * getRoot read or write. findNodeByPath descends from that root by child indices.
 */
package unnamed;

import java.util.ArrayList;

public final class NodeTreeCache {
    public static final NodeTreeCache INSTANCE = new NodeTreeCache();
    public static volatile ArrayList rootNodes;

    // Walks the cached tree along the given child indices; null if any step is missing.
    public static final ArrayList findNodeByPath(int[] path) {
        // Reads the volatile field once, so a concurrent setRoot cannot switch trees partway
        // through a walk.
        ArrayList nodes = NodeTreeCache.rootNodes;
        if(nodes == null) {
            return null;
        }

        // A null or empty path means the root list itself.
        if(path == null || path.length == 0) {
            return nodes;
        }

        // For path {2, 0}, takes root item 2, then its child 0, and returns that item's children;
        // any out-of-range index or null item gives null.
        for(int index : path) {
            if(index < 0 || index >= nodes.size()) {
                return null;
            }
            TreeItem item = (TreeItem)nodes.get(index);
            if(item == null) {
                nodes = null;
            }
            else {
                nodes = item.getChildren();
            }

            if(nodes == null) {
                return null;
            }
        }

        return nodes;
    }

    public static final void clearRoot() {
        NodeTreeCache.rootNodes = null;
    }

    public static final void setRoot(ArrayList root) {
        NodeTreeCache.rootNodes = root;
    }

    public static final ArrayList getRoot() {
        return NodeTreeCache.rootNodes;
    }
}
