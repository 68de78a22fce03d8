/*
 * Solves the vertical axis of one layout widget in a dependency graph through four nodes: start
 * (top), end (bottom), baseline and dimension (height). resolveDimension fixes whatever height it
 * can from a measurement, a fixed size or a fixed parent, and wires these nodes to the nodes of
 * the anchor targets, the parent or the horizontal run. apply is called with a dependency update;
 * it resolves a match-constraint height from a ratio, a percent of the parent or the space between
 * the targets, and places start and end using the vertical bias. applyToWidget writes the resolved
 * top back as the widget's y, and reset or resetResolution clear the nodes for another pass.
 */
package unnamed;

public class VerticalRun extends WidgetRun {

    /**
     * Tied to start at the baseline distance for a measured widget, or through dimensionRun
     * otherwise.
     */
    public DependencyNode baseline = new DependencyNode(this);
    /**
     * Created in resolveDimension only for widgets with a baseline; the scaled baseline links use
     * it, so it stays null for widgets without one.
     */
    public DimensionDependencyNode dimensionRun = null;


    public VerticalRun(LayoutWidget layoutWidget) {
        super(layoutWidget);

        start.type = DependencyNode.AnchorType.TOP;
        end.type = DependencyNode.AnchorType.BOTTOM;

        this.baseline.type = DependencyNode.AnchorType.BASELINE;

        orientation = 1;
    }


    @Override
    public void apply(Dependency dependency) {
        // START and END updates go through the shared run helpers and then continue to height
        // solving; a CENTER connection, set when both anchors are connected outside a chain, is
        // handled by updateRunCenter with the top and bottom anchors and returns.
        switch (connection) {
            case START:
                updateRunStart(dependency);
                break;
            case END:
                updateRunEnd(dependency);
                break;
            case CENTER:
                updateRunCenter(dependency, widget.topAnchor, widget.bottomAnchor, 1);
                return;
        }

        DimensionDependencyNode resolutionVertical = this.dimension;
        // The height is solved here only when its inputs are ready, it is not yet resolved, and
        // the widget uses a match-constraint height.
        if (resolutionVertical.readyToSolve && !resolutionVertical.resolved && dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT) {

            switch (widget.matchConstraintDefaultHeight) {
                // Case 3 waits for a resolved width and applies the dimension ratio, adding 0.5
                // before truncating; e.g. width 200 and ratio 1.5 give 300 for side 0 and 133 for
                // side 1 or -1.
                case 3:
                    if (widget.horizontalRun.dimension.resolved) {
                        int height = 0;
                        switch (widget.getDimensionRatioSide()) {
                            case 0:
                                height = (int) (widget.horizontalRun.dimension.value * widget.getDimensionRatio() + 0.5f);
                                break;
                            case 1:
                                height = (int) (widget.horizontalRun.dimension.value / widget.getDimensionRatio() + 0.5f);
                                break;
                            case -1:
                                height = (int) (widget.horizontalRun.dimension.value / widget.getDimensionRatio() + 0.5f);
                                break;
                        }
                        this.dimension.resolve(height);
                    }
                    break;

                // Case 2 takes a fraction of the parent's resolved height; e.g. parent 400 with
                // percent 0.25 gives 100.5, truncated to 100.
                case 2:
                    LayoutWidget p = widget.getParent();
                    if (p != null) {
                        DependencyNode parent = p.verticalRun.dimension;
                        if (parent.resolved) {
                            int height = (int) (parent.value * widget.matchConstraintPercentHeight + 0.5f);
                            this.dimension.resolve(height);
                        }
                    }
                    break;
            }

        }

        // Positioning needs both ends ready, and is skipped once start, end and height are all
        // resolved.
        if (start.readyToSolve && end.readyToSolve) {
            if (!start.resolved || !end.resolved || !resolutionVertical.resolved) {
                // a match constraint outside of a chain resolves its dimension
                // right away from the positions of its targets
                if (!resolutionVertical.resolved
                        && dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT
                        && widget.matchConstraintDefaultWidth == 0
                        && !widget.isInVerticalChain()) {
                    // The first target of each end is used; e.g. targets at 0 and 500 with margins
                    // 16 and -16 give start 16, end 484 and height 468.
                    DependencyNode startTarget = (DependencyNode) start.targets.get(0);
                    DependencyNode endTarget = (DependencyNode) end.targets.get(0);
                    int startPos = startTarget.value + start.margin;
                    int endPos = endTarget.value + end.margin;
                    // the dimension takes exactly the space available between the start and the end
                    start.resolve(startPos);
                    end.resolve(endPos);
                    resolutionVertical.resolve(endPos - startPos);
                    return;
                }

                // otherwise the available space is limited to the wrap value
                if (!resolutionVertical.resolved
                        && dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT
                        && matchConstraintsType == 1
                        && start.targets.size() > 0 && end.targets.size() > 0) {
                    DependencyNode startTarget = (DependencyNode) start.targets.get(0);
                    DependencyNode endTarget = (DependencyNode) end.targets.get(0);
                    int startPos = startTarget.value + start.margin;
                    int endPos = endTarget.value + end.margin;
                    int computedDimension = endPos - startPos;
                    if (computedDimension < resolutionVertical.wrapValue) {
                        resolutionVertical.resolve(computedDimension);
                    } else {
                        resolutionVertical.resolve(resolutionVertical.wrapValue);
                    }
                }

                // use the resolved dimension of the widget to compute its position
                if (resolutionVertical.resolved && start.targets.size() > 0
                        && end.targets.size() > 0) {

                    DependencyNode startTarget = (DependencyNode) start.targets.get(0);
                    DependencyNode endTarget = (DependencyNode) end.targets.get(0);
                    int startPos = startTarget.value + start.margin;
                    int endPos = endTarget.value + end.margin;

                    float bias = widget.getVerticalBias();
                    // Ends anchored to the same node drop their margins and always center,
                    // whatever the widget's bias.
                    if (startTarget == endTarget) {

                        startPos = startTarget.value;
                        endPos = endTarget.value;

                        bias = 0.5f;
                    }
                    // The leftover space is split by bias; e.g. start 16, end 484, height 120
                    // leave 348, and bias 0.3 puts start at 16 + 0.5 + 104.4, truncated to 120,
                    // and end at 240.
                    int height = (endPos - startPos - resolutionVertical.value);
                    start.resolve((int) (startPos + 0.5f + height * bias));
                    end.resolve(start.value + resolutionVertical.value);
                }

            }

        }
    }

    @Override
    public void resolveDimension() {
        // A measured widget's current height counts as resolved before any behavior is looked at.
        if (widget.measured) {
            this.dimension.resolve(widget.getHeight());
        }

        // An unresolved height is taken from the widget when it is fixed,
        // or from the parent when it matches a parent of fixed height.
        if (!dimension.resolved) {
            // Behavior is read from the widget only on this branch; the resolved branch below uses
            // the value the run already holds.
            dimensionBehavior = widget.getVerticalSizeBehavior();
            if (widget.hasBaseline()) {
                dimensionRun = new TraceHolderBase(this);
            }
            if (dimensionBehavior != LayoutWidget.SizeBehavior.MATCH_CONSTRAINT) {
                if (dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_PARENT) {
                    // On match parent, height can be resolved early because it is
                    // driven by the height of the parent, if it is fixed.
                    LayoutWidget parent = widget.getParent();
                    if (parent != null) {
                        if (parent.getVerticalSizeBehavior() == LayoutWidget.SizeBehavior.FIXED) {
                            // e.g. a fixed parent of 800 with top margin 20 and bottom margin 30
                            // gives 750, with start and end tied to the parent's edges at those
                            // margins.
                            int resolvedDimension = parent.getHeight()
                                    - widget.topAnchor.getMargin()
                                    - widget.bottomAnchor.getMargin();
                            addTarget(start, parent.verticalRun.start, widget.topAnchor.getMargin());
                            addTarget(end, parent.verticalRun.end, -widget.bottomAnchor.getMargin());
                            dimension.resolve(resolvedDimension);
                            // Returns early, so none of the anchor wiring below is added for a
                            // height matched to a fixed parent.
                            return;
                        }
                    }
                }
                if (dimensionBehavior == LayoutWidget.SizeBehavior.FIXED) {
                    dimension.resolve(widget.getHeight());
                }
            }
        } else {
            // Already resolved and matching a fixed parent: only the ties to the parent's start
            // and end are added before returning.
            if (dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_PARENT) {
                LayoutWidget parent = widget.getParent();
                if (parent != null) {
                    if (parent.getVerticalSizeBehavior() == LayoutWidget.SizeBehavior.FIXED) {
                        addTarget(start, parent.verticalRun.start, widget.topAnchor.getMargin());
                        addTarget(end, parent.verticalRun.end, -widget.bottomAnchor.getMargin());
                        return;
                    }
                }
            }
        }

        // A measured widget with a resolved height only needs its start, end and
        // baseline to be placed relative to the targets of its anchors.
        if ((dimension.resolved) && widget.measured) {
            // anchors[2] feeds start and anchors[3] feeds end, the bottom margin always negated
            // because end lies below its target.
            if (widget.anchors[2].target != null && widget.anchors[3].target != null) {
                if (widget.isInVerticalChain()) {
                    // Inside a chain only the margins are stored and no targets are added to start
                    // or end.
                    start.margin = widget.anchors[2].getMargin();
                    end.margin = -widget.anchors[3].getMargin();
                } else {
                    DependencyNode startTarget = getTarget(widget.anchors[2]);
                    if (startTarget != null) {
                        addTarget(this.start, startTarget, widget.anchors[2].getMargin());
                    }
                    DependencyNode endTarget = getTarget(widget.anchors[3]);
                    if (endTarget != null) {
                        addTarget(this.end, endTarget, -widget.anchors[3].getMargin());
                    }

                    this.start.delegateToRun = true;
                    this.end.delegateToRun = true;
                }
                if (widget.hasBaseline()) {
                    addTarget(baseline, this.start, widget.getBaselineDistance());
                }
            } else if (widget.anchors[2].target != null) {
                DependencyNode target = getTarget(widget.anchors[2]);
                if (target != null) {
                    addTarget(start, target, widget.anchors[2].getMargin());
                    addTarget(end, start, dimension.value);
                    if (widget.hasBaseline()) {
                        addTarget(baseline, this.start, widget.getBaselineDistance());
                    }
                }
            } else if (widget.anchors[3].target != null) {
                DependencyNode target = getTarget(widget.anchors[3]);
                if (target != null) {
                    addTarget(end, target, -widget.anchors[3].getMargin());
                    addTarget(start, end, -dimension.value);
                }
                if (widget.hasBaseline()) {
                    addTarget(baseline, this.start, widget.getBaselineDistance());
                }
            } else if (widget.anchors[4].target != null) {
                DependencyNode target = getTarget(widget.anchors[4]);
                if (target != null) {
                    addTarget(baseline, target, 0);
                    addTarget(start, baseline, -widget.getBaselineDistance());
                    addTarget(end, this.start, dimension.value);
                }
            } else if (!(widget instanceof GuidelineWidget)
                    && widget.getParent() != null
                    && widget.getAnchor(ConstraintAnchor.AnchorSide.CENTER).target == null) {
                DependencyNode target = widget.getParent().verticalRun.start;
                addTarget(start, target, widget.getY());
                addTarget(end, start, dimension.value);
                if (widget.hasBaseline()) {
                    addTarget(baseline, this.start, widget.getBaselineDistance());
                }
            }
            // Returns so the dimension-based wiring below is not added on top of these fixed
            // offsets.
            return;
        } else if (!dimension.resolved && dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT) {
            // An unresolved match-constraint height targets another dimension, the horizontal one
            // for ratio (case 3) or the parent's height for percent (case 2), registered in both
            // directions so an update reaches this node and then start and end.
            switch (widget.matchConstraintDefaultHeight) {
                case 3:
                    if (!widget.isInVerticalChain()) {
                        if (widget.matchConstraintDefaultWidth != 3) {
                            DependencyNode ratioDimension = widget.horizontalRun.dimension;
                            dimension.targets.add(ratioDimension);
                            ratioDimension.dependencies.add(dimension);
                            dimension.delegateToRun = true;
                            dimension.dependencies.add(start);
                            dimension.dependencies.add(end);
                        }
                    }
                    break;
                case 2:
                    LayoutWidget parent = widget.getParent();
                    if (parent != null) {
                        DependencyNode parentDimension = parent.verticalRun.dimension;
                        dimension.targets.add(parentDimension);
                        parentDimension.dependencies.add(dimension);
                        dimension.delegateToRun = true;
                        dimension.dependencies.add(start);
                        dimension.dependencies.add(end);
                    }
                    break;
            }

        } else {
            // Otherwise this run is registered on its own dimension node, so apply is called when
            // the height changes.
            dimension.addDependency(this);
        }

        // Connect start, end and baseline to the targets of the widget's anchors.

        if (widget.anchors[2].target != null && widget.anchors[3].target != null) {
            if (widget.isInVerticalChain()) {
                start.margin = widget.anchors[2].getMargin();
                end.margin = -widget.anchors[3].getMargin();
            } else {
                DependencyNode startTarget = getTarget(widget.anchors[2]);
                DependencyNode endTarget = getTarget(widget.anchors[3]);
                if (startTarget != null) {
                    // Both targets notify this run, and the CENTER connection below makes apply
                    // place the widget between them.
                    startTarget.addDependency(this);
                }
                if (endTarget != null) {
                    endTarget.addDependency(this);
                }
                connection = WidgetRun.Connection2.CENTER;
            }
            if (widget.hasBaseline()) {
                addScaledTarget(baseline, this.start, 1, dimensionRun);
            }
        } else if (widget.anchors[2].target != null) {
            DependencyNode target = getTarget(widget.anchors[2]);
            if (target != null) {
                addTarget(start, target, widget.anchors[2].getMargin());
                // Unlike the measured path, end is linked to start through the dimension node
                // rather than a fixed number, because the height may not be known yet.
                addScaledTarget(end, start, 1, dimension);
                if (widget.hasBaseline()) {
                    addScaledTarget(baseline, this.start, 1, dimensionRun);
                }
                // A ratio height whose width is also match-constraint additionally targets the
                // horizontal dimension and names this run as the node's update delegate.
                if (dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT
                        && widget.getDimensionRatio() > 0.0f
                        && widget.horizontalRun.dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT) {
                    widget.horizontalRun.dimension.dependencies.add(this.dimension);
                    this.dimension.targets.add(widget.horizontalRun.dimension);
                    this.dimension.updateDelegate = this;
                }
            }
        } else if (widget.anchors[3].target != null) {
            DependencyNode target = getTarget(widget.anchors[3]);
            if (target != null) {
                addTarget(end, target, -widget.anchors[3].getMargin());
                // The factor -1 puts start the height above end.
                addScaledTarget(start, end, -1, dimension);
                if (widget.hasBaseline()) {
                    addScaledTarget(baseline, this.start, 1, dimensionRun);
                }
            }
        } else if (widget.anchors[4].target != null) {
            DependencyNode target = getTarget(widget.anchors[4]);
            if (target != null) {
                addTarget(baseline, target, 0);
                // Start is linked to the baseline through dimensionRun with factor -1, and end to
                // start through the height.
                addScaledTarget(start, baseline, -1, dimensionRun);
                addScaledTarget(end, this.start, 1, this.dimension);
            }
        } else if (!(widget instanceof GuidelineWidget)
                && widget.getParent() != null) {
            DependencyNode target = widget.getParent().verticalRun.start;
            addTarget(start, target, widget.getY());
            addScaledTarget(end, start, 1, dimension);
            if (widget.hasBaseline()) {
                addScaledTarget(baseline, this.start, 1, dimensionRun);
            }
            if (dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT
                    && widget.getDimensionRatio() > 0.0f
                    && widget.horizontalRun.dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT) {
                widget.horizontalRun.dimension.dependencies.add(this.dimension);
                this.dimension.targets.add(widget.horizontalRun.dimension);
                this.dimension.updateDelegate = this;
            }
        }


        // A height with no targets has nothing to wait for, so it is marked ready to solve at
        // once.
        if (dimension.targets.size() == 0) {
            dimension.readyToSolve = true;
        }
    }

    @Override
    public void applyToWidget() {
        // Only y is written; an unresolved start leaves the widget's y unchanged.
        if (start.resolved) {
            widget.setY(start.value);
        }
    }

    @Override
    public void reset() {
        // Clears the group as well as all four nodes, unlike resetResolution.
        group = null;
        start.clear();
        end.clear();
        baseline.clear();
        dimension.clear();
        resolved = false;
    }

    @Override
    public boolean isRunnable() {
        // A match-constraint height with any nonzero default mode, such as the ratio and percent
        // cases, makes the run not runnable.
        if (dimensionBehavior == LayoutWidget.SizeBehavior.MATCH_CONSTRAINT) {
            if (widget.matchConstraintDefaultHeight != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike reset, keeps the group and does not clear the dimension node, only marking it
     * unresolved, while start, end and baseline are cleared and unresolved.
     */
    public void resetResolution() {
        resolved = false;
        start.clear();
        start.resolved = false;
        end.clear();
        end.resolved = false;
        baseline.clear();
        baseline.resolved = false;
        dimension.resolved = false;
    }

    @Override
    public String toString() {
        return "VerticalRun " + widget.getDebugName();
    }
}
