/*
 * NodeContainer backed by a LinkedHashMap keyed by node id. getNodes returns a snapshot list in
 * first-insertion order, and adding an existing id replaces the node but keeps its position.
 * Unknown ids give null from getNode and are ignored by removeNode.
 */
package ai.belmetor.library.tracking;

import kotlin.collections.CollectionsKt;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public final class LinkedNodeMap implements NodeContainer {

    private final LinkedHashMap nodesById;

    public LinkedNodeMap() {
        nodesById = new LinkedHashMap();
    }

    @Override
    public List getNodes() {
        Collection values = nodesById.values();
        values.getClass();
        return CollectionsKt.toList(values);
    }

    @Override
    public ScreenInfo getNode(int get) {
        return (ScreenInfo) nodesById.get(get);
    }

    @Override
    public void addNode(ScreenInfo info) {
        info.getClass();
        nodesById.put(info.getId(), info);
    }

    @Override
    public void removeNode(int rid) {
        nodesById.remove(rid);
    }
}
