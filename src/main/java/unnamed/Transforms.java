package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Holds the shared identity transforms for items and entries; both return their argument
 * unchanged.
 */
public abstract class Transforms {
    public static final Function1 itemTransform = IdentityItemTransform.INSTANCE;
    public static final Function1 entryTransform = IdentityEntryTransform.INSTANCE;

    public static final Function1 getEntryTransform() {
        return entryTransform;
    }

    public static final Function1 getItemTransform() {
        return itemTransform;
    }
}
