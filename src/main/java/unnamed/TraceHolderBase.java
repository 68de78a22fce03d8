/*
 * Subclass of DimensionDependencyNode that adds nothing and only passes its WidgetRun to the
 * superclass constructor.
 */
package unnamed;

public class TraceHolderBase extends DimensionDependencyNode {
    public TraceHolderBase(WidgetRun widgetRun) {
        super(widgetRun);
    }
}
