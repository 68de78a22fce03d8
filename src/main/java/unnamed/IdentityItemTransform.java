/*
 * Singleton one-argument Kotlin function that returns its ItemValue argument unchanged. Because
 * invoke casts first, a non-null argument that is not an ItemValue throws ClassCastException.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class IdentityItemTransform extends ArityFunction implements Function1 {
    public static final IdentityItemTransform INSTANCE = new IdentityItemTransform();

    public IdentityItemTransform() {
        super(1);
    }

    public final ItemValue passThrough(ItemValue item) {
        return item;
    }

    @Override
    public Object invoke(Object item) {
        return passThrough((ItemValue) item);
    }
}
