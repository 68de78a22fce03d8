/*
 * Shared layout helpers: a default DensityScope built once, and a lookup that insists a LayoutNode
 * already has an owner.
 */
package unnamed;

public abstract class LayoutNodeUtils {
    public static final DensityScope unitScale = ScaleFactory.createDefault(1.0F, 0.0F, 2, null);

    public static final DensityScope getUnitScale() {
        return unitScale;
    }

    /**
     * Returns m0() when it is non-null; otherwise the message goes to
     * ThrowHelpers.throwIllegalState.
     */
    public static final LayoutOwner requireOwner(LayoutNode layoutNode) {
        LayoutOwner owner = layoutNode.m0();
        if (owner != null) {
            return owner;
        }
        String message = "LayoutNode should be attached to an owner";
        ThrowHelpers.throwIllegalState(message);
        Assertions3.unreachable();
        return null;
    }
}
