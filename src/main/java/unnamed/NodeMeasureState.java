/*
 * Tracks measure and layout state for one LayoutNode: a main MeasureDelegate created with the
 * node, a lookahead delegate created on demand, plain flags, and two counters kept in step up the
 * parent chain. As kept by the setters, measuringChildren counts 1 for this node when
 * lookaheadRequired or lookaheadMeasuring is set, plus 1 for each direct child whose own count is
 * non-zero; lookaheadChildren does the same with lookaheadPending and lookaheadLayoutPending.
 * Methods that reach the lookahead delegate leave it alone while it is null.
 */
package unnamed;

public final class NodeMeasureState {
    public final LayoutNode node;
    public boolean placedByParent;
    public boolean placedDuringLookahead;
    /**
     * Starts as Idle; setLayoutState writes only this field, while updateLookaheadLayout reads the
     * node's own layout state instead.
     */
    public LayoutNode.LayoutState layoutState;
    /**
     * Null until ensureLookaheadDelegate runs; reset sets it back to null.
     */
    public LookaheadMeasureDelegate lookaheadDelegate;
    public boolean measuredByParent;
    public boolean measuredByParentLookahead;
    public boolean lookaheadPending;
    public boolean lookaheadPlaced;
    public boolean lookaheadLayoutPending;
    /**
     * childCount and childLookaheadCount change only through their setters, apart from the
     * propagated counters.
     */
    public int childCount;
    public int childLookaheadCount;
    public int measuringChildren;
    public int lookaheadChildren;
    public boolean lookaheadRequired;
    public boolean lookaheadMeasuring;
    public final MeasureDelegate measuringDelegate;

    public NodeMeasureState(LayoutNode node) {
        this.node = node;
        this.layoutState = LayoutNode.LayoutState.Idle;
        this.measuringDelegate = new MeasureDelegate(this);
    }

    public final DelegateState getMeasureDelegateState() {
        return this.measuringDelegate;
    }

    public final int getMeasuringChildren() {
        return this.measuringChildren;
    }

    public final int getLookaheadChildren() {
        return this.lookaheadChildren;
    }

    public final boolean isLookaheadMeasuring() {
        return this.lookaheadMeasuring;
    }

    public final boolean isLookaheadRequired() {
        return this.lookaheadRequired;
    }

    public final boolean isPlacedByParent() {
        return this.placedByParent;
    }

    public final boolean isPlacedDuringLookahead() {
        return this.placedDuringLookahead;
    }

    /**
     * Measured value, measure count and measure result all come from the main delegate.
     */
    public final int getMeasuredValue() {
        return this.measuringDelegate.getMeasuredValue();
    }

    public final int getMeasureCount() {
        return this.measuringDelegate.getMeasureCount();
    }

    public final MeasureResult getMeasureResult() {
        return this.measuringDelegate.getMeasureResult();
    }

    public final MeasureResult getLookaheadResult() {
        LookaheadMeasureDelegate lookahead = this.lookaheadDelegate;
        // Returns null while no lookahead delegate exists.
        return lookahead != null ? lookahead.getMeasureResult() : null;
    }

    public final LayoutNode getNode() {
        return this.node;
    }

    public final boolean isMeasureNeeded() {
        return this.measuringDelegate.isMeasureNeeded();
    }

    public final LayoutNode.LayoutState getLayoutState() {
        return this.layoutState;
    }

    /**
     * Can return null, unlike getMeasureDelegateState.
     */
    public final DelegateState getLookaheadState() {
        return this.lookaheadDelegate;
    }

    public final boolean isLookaheadLayoutPending() {
        return this.lookaheadLayoutPending;
    }

    public final boolean isLookaheadPending() {
        return this.lookaheadPending;
    }

    public final boolean isMeasuredByParent() {
        return this.measuredByParent;
    }

    public final boolean isMeasuredByParentLookahead() {
        return this.measuredByParentLookahead;
    }

    public final boolean isLookaheadPlaced() {
        return this.lookaheadPlaced;
    }

    public final LookaheadMeasureDelegate getLookaheadDelegate() {
        return this.lookaheadDelegate;
    }

    public final MeasureDelegate getMeasuringDelegate() {
        return this.measuringDelegate;
    }

    public final boolean isMeasuredDelegate() {
        return this.measuringDelegate.isMeasured();
    }

    public final int getChildCount() {
        return this.childCount;
    }

    public final int getChildLookaheadCount() {
        return this.childLookaheadCount;
    }

    /**
     * The main delegate is always cleared; the lookahead one only when it has been created.
     */
    public final void clearMeasurement() {
        this.measuringDelegate.clearMeasurement();
        LookaheadMeasureDelegate lookahead = this.lookaheadDelegate;
        if (lookahead != null) {
            lookahead.clearMeasurement();
        }
    }

    /**
     * Sets remeasure pending on the main delegate as well as on the lookahead delegate when
     * present.
     */
    public final void markLookaheadRemeasure() {
        this.measuringDelegate.setRemeasurePending(true);
        LookaheadMeasureDelegate lookahead = this.lookaheadDelegate;
        if (lookahead != null) {
            lookahead.setRemeasurePending(true);
        }
    }

    /**
     * Only the main delegate's flags are reset.
     */
    public final void resetFlags() {
        this.measuringDelegate.resetFlags();
    }

    /**
     * Sets both parent-measured flags together; the two setters below change them one at a time.
     */
    public final void markMeasuredByParent() {
        this.measuredByParent = true;
        this.measuredByParentLookahead = true;
    }

    public final void markLookaheadPlaced() {
        this.lookaheadPlaced = true;
    }

    /**
     * Invalidates only the main delegate; the lookahead delegate is left as is.
     */
    public final void invalidateLookahead() {
        this.measuringDelegate.invalidate();
    }

    /**
     * While the node is laying out in either mode, the main delegate's needsLayout picks
     * lookaheadRequired over lookaheadMeasuring; during lookahead layout the lookahead delegate
     * picks lookaheadPending over lookaheadLayoutPending. Flags are only set here, never cleared.
     */
    public final void updateLookaheadLayout() {
        LayoutNode.LayoutState state = this.node.getLayoutState();
        if (state == LayoutNode.LayoutState.LayingOut || state == LayoutNode.LayoutState.LookaheadLayingOut) {
            if (this.measuringDelegate.needsLayout()) {
                this.setLookaheadRequired(true);
            } else {
                this.setLookaheadMeasuring(true);
            }
        }

        if (state == LayoutNode.LayoutState.LookaheadLayingOut) {
            LookaheadMeasureDelegate lookahead = this.lookaheadDelegate;
            // A missing lookahead delegate counts as not needing layout, so lookaheadLayoutPending
            // is set.
            if (lookahead != null && lookahead.needsLayout()) {
                this.setLookaheadPending(true);
            } else {
                this.setLookaheadLayoutPending(true);
            }
        }
    }

    /**
     * The two flags share one unit of measuringChildren, and the count moves only when the other
     * flag is clear. From both false, setLookaheadRequired(true) adds 1,
     * setLookaheadMeasuring(true) adds nothing, clearing required leaves it, and clearing
     * measuring takes it back to 0.
     */
    public final void setLookaheadMeasuring(boolean measuring) {
        // Setting the same value again returns early, so repeated calls cannot count twice.
        if (this.lookaheadMeasuring != measuring) {
            this.lookaheadMeasuring = measuring;
            if (measuring && !this.lookaheadRequired) {
                this.updateMeasuringChildren(this.measuringChildren + 1);
            } else if (!measuring && !this.lookaheadRequired) {
                this.updateMeasuringChildren(this.measuringChildren - 1);
            }
        }
    }

    public final void setLookaheadRequired(boolean required) {
        if (this.lookaheadRequired != required) {
            this.lookaheadRequired = required;
            if (required && !this.lookaheadMeasuring) {
                this.updateMeasuringChildren(this.measuringChildren + 1);
            } else if (!required && !this.lookaheadMeasuring) {
                this.updateMeasuringChildren(this.measuringChildren - 1);
            }
        }
    }

    public final void setPlacedByParent(boolean placedByParent) {
        this.placedByParent = placedByParent;
    }

    public final void setPlacedDuringLookahead(boolean placedDuringLookahead) {
        this.placedDuringLookahead = placedDuringLookahead;
    }

    public final void setLayoutState(LayoutNode.LayoutState layoutState) {
        this.layoutState = layoutState;
    }

    /**
     * Clears the lookahead delegate, measuredByParent and lookaheadPlaced;
     * measuredByParentLookahead and the other flags and counters keep their values.
     */
    public final void reset() {
        this.lookaheadDelegate = null;
        this.measuredByParent = false;
        this.lookaheadPlaced = false;
    }

    /**
     * The offset is dropped when no lookahead delegate exists.
     */
    public final void setLookaheadOffset(long offset) {
        LookaheadMeasureDelegate lookahead = this.lookaheadDelegate;
        if (lookahead != null) {
            lookahead.setOffset(offset);
        }
    }

    /**
     * The main delegate's alignment state is reset without a null check, while the lookahead
     * delegate and its alignment state are each checked for null.
     */
    public final void clearPendingMeasures() {
        this.measuringDelegate.getAlignmentState().reset();
        LookaheadMeasureDelegate lookahead = this.lookaheadDelegate;
        if (lookahead != null) {
            AlignmentState alignment = lookahead.getAlignmentState();
            if (alignment != null) {
                alignment.reset();
            }
        }
    }

    // The parent's count changes only when this count crosses between zero and non-zero.
    public final void updateMeasuringChildren(int count) {
        int before = this.measuringChildren;
        this.measuringChildren = count;
        // For example, a change from 0 to 2 adds 1 to the parent, 2 to 1 changes nothing there,
        // and 1 to 0 takes 1 away; each parent change recurses, so it climbs until an ancestor's
        // count was already non-zero or there is no parent.
        if ((before == 0) != (count == 0)) {
            LayoutNode parent = this.node.getParent();
            NodeMeasureState parentState = parent != null ? parent.getMeasureState() : null;
            if (parentState != null) {
                int parentCount = parentState.measuringChildren;
                if (count == 0) {
                    parentState.updateMeasuringChildren(parentCount - 1);
                } else {
                    parentState.updateMeasuringChildren(parentCount + 1);
                }
            }
        }
    }

    // The parent's count changes only when this count crosses between zero and non-zero.
    public final void updateLookaheadChildren(int count) {
        int before = this.lookaheadChildren;
        this.lookaheadChildren = count;
        // Works like updateMeasuringChildren but walks the separate lookaheadChildren counters of
        // the ancestors.
        if ((before == 0) != (count == 0)) {
            LayoutNode parent = this.node.getParent();
            NodeMeasureState parentState = parent != null ? parent.getMeasureState() : null;
            if (parentState != null) {
                int parentCount = parentState.lookaheadChildren;
                if (count == 0) {
                    parentState.updateLookaheadChildren(parentCount - 1);
                } else {
                    parentState.updateLookaheadChildren(parentCount + 1);
                }
            }
        }
    }

    /**
     * lookaheadLayoutPending and lookaheadPending together add at most 1 to lookaheadChildren, in
     * the same way as the two measuring flags.
     */
    public final void setLookaheadLayoutPending(boolean pending) {
        if (this.lookaheadLayoutPending != pending) {
            this.lookaheadLayoutPending = pending;
            if (pending && !this.lookaheadPending) {
                this.updateLookaheadChildren(this.lookaheadChildren + 1);
            } else if (!pending && !this.lookaheadPending) {
                this.updateLookaheadChildren(this.lookaheadChildren - 1);
            }
        }
    }

    public final void setLookaheadPending(boolean pending) {
        if (this.lookaheadPending != pending) {
            this.lookaheadPending = pending;
            if (pending && !this.lookaheadLayoutPending) {
                this.updateLookaheadChildren(this.lookaheadChildren + 1);
            } else if (!pending && !this.lookaheadLayoutPending) {
                this.updateLookaheadChildren(this.lookaheadChildren - 1);
            }
        }
    }

    public final void setMeasuredByParent(boolean measuredByParent) {
        this.measuredByParent = measuredByParent;
    }

    public final void setMeasuredByParentLookahead(boolean measuredByParentLookahead) {
        this.measuredByParentLookahead = measuredByParentLookahead;
    }

    public final void setLookaheadPlaced(boolean lookaheadPlaced) {
        this.lookaheadPlaced = lookaheadPlaced;
    }

    public final void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public final void setChildLookaheadCount(int childLookaheadCount) {
        this.childLookaheadCount = childLookaheadCount;
    }

    /**
     * The main delegate can ask for a parent remeasure; for the lookahead delegate, a node for
     * which usesLookahead is true also sends requestRemeasure, and other nodes send
     * requestLookaheadRemeasure. Both steps are skipped when the node has no parent.
     */
    public final void requestLayoutIfNeeded() {
        if (this.measuringDelegate.shouldRequestParentLayout()) {
            LayoutNode parent = this.node.getParent();
            if (parent != null) {
                LayoutNode.requestRemeasure(parent, false, false, false, 7, null);
            }
        }
        LookaheadMeasureDelegate lookahead = this.lookaheadDelegate;
        if (lookahead != null && lookahead.shouldRequestParentLayout()) {
            if (LayoutNodeHelper.usesLookahead(this.node)) {
                LayoutNode parent = this.node.getParent();
                if (parent != null) {
                    LayoutNode.requestRemeasure(parent, false, false, false, 7, null);
                }
            } else {
                LayoutNode parent = this.node.getParent();
                if (parent != null) {
                    LayoutNode.requestLookaheadRemeasure(parent, false, false, false, 7, null);
                }
            }
        }
    }

    /**
     * Later calls keep the existing delegate.
     */
    public final void ensureLookaheadDelegate() {
        if (this.lookaheadDelegate == null) {
            this.lookaheadDelegate = new LookaheadMeasureDelegate(this);
        }
    }

    public final MeasurePolicy getMeasurePolicy() {
        return this.node.getMeasurePolicyOwner().getMeasurePolicy();
    }
}
