/*
 * hasMatch is true when Matcher finds a result for the selector under the registry key.
 * resolveTarget returns the zero rectangle for a disabled node. Otherwise it resolves the node
 * with IdentityHelper.identity(8), then either converts the result with toRect when z is true or
 * wraps it with FutureUtils.
 */
package unnamed;

public abstract class ResolverUtils {

    public static final boolean hasMatch(Query selector) {
        return Matcher.match(selector, Registry.INSTANCE.getKey()) != null;
    }

    public static final RectF resolveTarget(UiModifier.Node focus, boolean z) {
        if (!focus.getConfig().isEnabled()) {
            return RectF.Companion.getZero();
        }
        return !z ?
                FutureUtils.wrap(Nodes.resolve(focus, IdentityHelper.identity(8)))
                :
                Nodes.resolve(focus, IdentityHelper.identity(8)).toRect();
    }
}
