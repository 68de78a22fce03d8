/*
 * Interface for starting background mask-rectangle collection for an activity, together with a
 * factory that builds MaskedRectsCollector instances. The no-argument create wires in the composed
 * views filter from the core service locator and a provider that looks up the UI nodes transformer
 * each time it is invoked.
 */
package ai.belmetor.library.screenshot.instacapture;

import ai.belmetor.library.interactionstracking.UINodeTransformer;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.servicelocator.Provider;

import android.app.Activity;

import java.util.concurrent.Future;

public interface MaskedRectsProvider {
    public final class MaskedRectsProviderFactory {
        static final MaskedRectsProviderFactory INSTANCE = new MaskedRectsProviderFactory();

        private MaskedRectsProviderFactory() {}

      public MaskedRectsProvider create(ViewsFilter filter, Provider transformerProvider) {
            return new MaskedRectsCollector(
                    filter,
                    transformerProvider
            );
        }

        // uses the composed views filter and the core nodes transformer
        public MaskedRectsProvider create() {
            // The lambda defers the lookup, so each tree the collector transforms uses whatever
            // transformer the service locator returns at that moment.
            return create(
                    CoreServiceLocator.getComposedViewsFilter(),
                    () -> defaultTransformer()
            );
        }

        private static UINodeTransformer defaultTransformer() {
            return CoreServiceLocator.getUiNodesTransformer();
        }
    }

    public Future submitMasking(Activity activity);

    public static final MaskedRectsProvider.MaskedRectsProviderFactory FACTORY = MaskedRectsProviderFactory.INSTANCE;
}
