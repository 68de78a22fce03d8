/*
 * Finds the screen entry with the latest activation time in a node tree: resolveInfo walks the
 * tree with the shared visibility predicate and a collector that folds entries into a holder,
 * which stays null if nothing is folded in.
 */
package ai.belmetor.library.tracking;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class ActivationMerger extends ScreenNameResolver {
    
    private ActivationMerger() {}
    
    /**
     * Static entry point for LatestActivationCollector, which cannot reach the private comparison
     * directly.
     */
    public static final ScreenInfo mergeLatest(ActivationMerger merger, ScreenInfo current, ScreenInfo candidate) {
        return merger.pickLatestActivation(current, candidate);
    }
    
    @Override
    public ScreenInfo resolveInfo(NodeContainer root) {
        ObjectRef<ScreenInfo> best = new ObjectRef<>();
        NodeContainer.TreeWalker.INSTANCE.walk(
                root,
                VisibleActivationPredicate.INSTANCE,
                new LatestActivationCollector(best)
        );
        return best.element;
    }
    
    
    private ScreenInfo pickLatestActivation(ScreenInfo current, ScreenInfo candidate) {
        if (current == null) {
            return candidate;
        }
        // Strict greater-than gives ties to the candidate: times 100 and 100 return candidate.
        return current.getActivationTime() > candidate.getActivationTime() ? current : candidate;
    }
    
    public static final ActivationMerger INSTANCE = new ActivationMerger();
}
