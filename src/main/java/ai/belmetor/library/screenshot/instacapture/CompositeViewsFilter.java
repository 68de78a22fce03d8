package ai.belmetor.library.screenshot.instacapture;

import kotlin.collections.CollectionsKt;
import ai.belmetor.library.interactionstracking.IBGUINode;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * a composition to fill the chain of responsibility pattern
 * that allow combining multiple ViewsFilters into a single ViewsFilter
 * @param filters to compose the final shouldMask logic, a node is masked if any of them masks it.
 */
public final class CompositeViewsFilter implements ViewsFilter {
   private final Set filters;

   public CompositeViewsFilter(Collection filters) {
      this.filters = CollectionsKt.toSet(filters);
   }

    /**
     * An empty filter set never masks. Otherwise this stops at the first filter that masks the
     * node, so later filters are not consulted.
     */
    @Override
    public boolean shouldMask(IBGUINode n) {
        boolean i;
        Set iterable = this.filters;
        if (iterable.isEmpty()) {
            i = false;
        } else {
            i = false;
            Iterator iterator = iterable.iterator();
            // Loop ends as soon as one filter returns true.
            while (i == false && iterator.hasNext()) {
                if (((ViewsFilter)iterator.next()).shouldMask(((IBGUINode)n))) {
                    i = true;
                }
            }
        }
        return i;
    }
}
