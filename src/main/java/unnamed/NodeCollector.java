package unnamed;

/**
 * Adds each visited node to the wrapped Store; invoke always returns ok8.a after adding.
 */
public final class NodeCollector extends MethodReferenceBase implements yt2 {
    public NodeCollector(Object obj) {
        super(1, obj, Store.class, "add", "add(Ljava/lang/Object;)Z", 8);
    }

    public final void addNode(g57 nodeEntry) {
        ((Store) this.receiver).add(nodeEntry);
    }

    @Override
    public Object invoke(Object o) {
        addNode((g57) o);
        return ok8.a;
    }
}
