/*
 * Adapts a Store's add method into a Kotlin one-argument function: each g57 value passed to invoke
 * is appended to the wrapped Store, and Unit is returned.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NodeCollector extends MethodReferenceBase implements Function1 {
    public NodeCollector(Object obj) {
        super(1, obj, Store.class, "add", "add(Ljava/lang/Object;)Z", 8);
    }

    public final void addNode(g57 nodeEntry) {
        ((Store) this.receiver).add(nodeEntry);
    }

    @Override
    public Object invoke(Object o) {
        addNode((g57) o);
        return Unit.INSTANCE;
    }
}
