/*
 * Visitor for the node tree walk that fills the parents array. A lifecycle node whose fragment
 * view hash equals one of the ancestor hash codes in ids is stored at that same index, so a match
 * at index 0 is the nearest ancestor.
 */
package ai.belmetor.library.tracking;

import java.util.Optional;

import kotlin.collections.ArraysKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ParentIdCollector extends Lambda implements Function1 {
    public ParentIdCollector(int[] ids, NodeContainer[] parents) {
        super(1);
        this.ids = ids;
        this.parents = parents;
    }

    final int[] ids;

    final NodeContainer[] parents;

    @Override
    public Object invoke(Object screenInfo) {
        collect((ScreenInfo) screenInfo);
        return Unit.INSTANCE;
    }

    /**
     * Stores a lifecycle node at the position of the ancestor id that matches its view.
     */
    public final void collect(ScreenInfo it) {
        // A hash that is not in ids gives index -1, and the node is dropped. If two nodes match
        // the same ancestor, the one visited later overwrites the earlier one.
        Optional.ofNullable(it)
                .filter(newIt -> newIt instanceof LifecycleNode)
                .map(newIt -> (LifecycleNode) newIt)
                .map(LifecycleNode::getFragmentViewHash)
                .flatMap(parentGenId -> Optional.ofNullable(ArraysKt.indexOf(ids, parentGenId))
                        .filter(index -> index != -1))
                .ifPresent(index -> parents[index] = (LifecycleNode) it);
    }
}
