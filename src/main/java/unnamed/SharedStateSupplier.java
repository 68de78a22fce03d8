/*
 * Returns the session syncer held by the service locator on each invoke call.
 */
package unnamed;

public final class SharedStateSupplier implements DisplayProvider {
    @Override
    public SessionSyncer invoke() {
        return ServiceLocator.getSessionSyncer();
    }
}
