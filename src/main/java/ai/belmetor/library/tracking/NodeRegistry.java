/*
 * NodeContainer that forwards every operation to a private LinkedNodeMap, so ids, ordering and
 * replacement follow that map; addNode first rejects a null node via getClass.
 */
package ai.belmetor.library.tracking;

import java.util.List;

public final class NodeRegistry implements NodeContainer {

    private final LinkedNodeMap delegate = new LinkedNodeMap();

    @Override
    public ScreenInfo getNode(int get) {
        return delegate.getNode(get);
    }

    @Override
    public List getNodes() {
        return delegate.getNodes();
    }

    @Override
    public void addNode(ScreenInfo info) {
        info.getClass();
        delegate.addNode(info);
    }

    @Override
    public void removeNode(int rid) {
        delegate.removeNode(rid);
    }
}
