/*
 * Implements DisplayProvider by returning ServiceLocator.getPowerAwareComponent() on each invoke
 * call.
 */
package unnamed;

public final class DefaultProviderFactory implements DisplayProvider {
    @Override
    public BaseMarker invoke() {
        return ServiceLocator.getPowerAwareComponent();
    }
}
