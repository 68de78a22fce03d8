package unnamed;

/**
 * Holds the shared identity transforms for items and entries; both return their argument
 * unchanged.
 */
public abstract class Transforms {
    public static final UnaryFunction itemTransform = IdentityItemTransform.INSTANCE;
    public static final UnaryFunction entryTransform = IdentityEntryTransform.INSTANCE;

    public static final UnaryFunction getEntryTransform() {
        return entryTransform;
    }

    public static final UnaryFunction getItemTransform() {
        return itemTransform;
    }
}
