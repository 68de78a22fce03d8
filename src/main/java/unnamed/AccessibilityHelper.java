/*
 * Adapts a VirtualViewDelegate to TouchExplorationHelper's virtual-view callbacks. Hit testing, id
 * listing and node filling are forwarded to the delegate, and the only action handled is click (id
 * 16), which calls onVirtualViewClicked. Each node populated here also gets a shared, lazily built
 * click action labelled from string resources, and is marked clickable and focusable.
 */
package unnamed;

import android.os.Bundle;

import java.util.List;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AccessibilityHelper extends TouchExplorationHelper
{
    public final VirtualViewDelegate delegate;
    public final Lazy rootActionLazy;

    public AccessibilityHelper(VirtualViewDelegate delegate)
    {
        super(delegate.getHost());
        this.delegate = delegate;
        final class RootActionProducer extends Lambda implements Function0
        {
            RootActionProducer()
            {
                super(0);
            }

            public final NodeInfo.Action invoke()
            {
                String label = AccessibilityHelper.this.delegate.getHost().getResources().getString(StringIds.clickActionLabel);
                // 16 is the accessibility click action id
                return new NodeInfo.Action(16, (CharSequence)label);
            }
        }
        // Building the action lazily defers the resource lookup until it is first needed, and
        // later calls reuse the same Action instance.
        this.rootActionLazy = LazyKt.lazy(new RootActionProducer());
    }

    public final NodeInfo.Action getRootAction()
    {
        return (NodeInfo.Action)this.rootActionLazy.getValue();
    }

    public int getVirtualViewAt(float x, float y)
    {
        return this.delegate.findVirtualViewAt(x, y);
    }

    public void getVisibleVirtualViews(List virtualViewIds)
    {
        // A null list is ignored rather than filled.
        if (virtualViewIds != null)
        {
            virtualViewIds.addAll(this.delegate.getVirtualViewIds());
        }
    }

    public boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments)
    {
        if (action == 16)
        {
            this.delegate.onVirtualViewClicked(virtualViewId);
            return true;
        }
        else
        {
            // Any other action is reported as not performed.
            return false;
        }
    }

    public void onPopulateNodeForVirtualView(int virtualViewId, NodeInfo node)
    {
        this.delegate.populateNode(virtualViewId, node);
        // Added after the delegate fills the node, so these settings apply to every virtual view
        // populated here.
        node.addAction(this.getRootAction());
        node.setClickable(true);
        node.setFocusable(true);
    }
}
