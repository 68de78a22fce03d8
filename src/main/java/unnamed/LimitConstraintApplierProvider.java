/*
 * Factory for the registry's session limit policy, wrapping the core locator's limit constraint
 * applier in a new DefaultSessionLimitPolicy.
 */
package unnamed;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LimitConstraintApplierProvider extends Lambda implements Function0 {
    public static final LimitConstraintApplierProvider INSTANCE = new LimitConstraintApplierProvider();

    public LimitConstraintApplierProvider() {
        super(0);
    }

    @Override
    public final DefaultSessionLimitPolicy invoke() {
        // The applier is fetched at the moment invoke runs, not when this provider is created.
        return new DefaultSessionLimitPolicy(CoreServiceLocator.getLimitConstraintApplier());
    }
}
