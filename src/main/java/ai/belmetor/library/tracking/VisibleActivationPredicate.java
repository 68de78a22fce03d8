/*
 * Predicate that accepts a screen entry only when it is visible and has a positive activation
 * time.
 */
package ai.belmetor.library.tracking;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class VisibleActivationPredicate extends Lambda implements Function1 {
    public static final VisibleActivationPredicate INSTANCE;

    public VisibleActivationPredicate() {
        super(1);
    }

    public final Boolean isVisibleActivated(ScreenInfo it) {
        // Zero or negative activation times count as never activated, so an entry visible at time
        // 0 is rejected.
        return (it.isVisible() && it.getActivationTime() > 0L) ? Boolean.TRUE : Boolean.FALSE;
    }



    @Override
    public Object invoke(Object o) {
        return isVisibleActivated((ScreenInfo) o);
    }

    static {
        // One shared instance is built when the class loads and reused by every tree walk.
        VisibleActivationPredicate visibleActivationPredicate = new VisibleActivationPredicate();
        INSTANCE = visibleActivationPredicate;
    }
}
