/*
 * Creates the SessionReplayDirectoryProvider that the session core, log writer and screenshot
 * writer share.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.sessionreplay.SessionReplayDirectoryProvider;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class DirectoryProviderFactory extends Lambda implements Function0 {
    public static final DirectoryProviderFactory instance = new DirectoryProviderFactory();

    public DirectoryProviderFactory() {
        super(0);
    }

    @Override
    public final SessionReplayDirectoryProvider invoke() {
        // It runs on the shared ordered executor and receives the context and internal-directory
        // lookups as functions rather than resolved values.
        return new SessionReplayDirectoryProvider(CoreServiceLocator.getOrderedExecutor(), ApplicationContextSupplier.instance, InternalDirectorySupplier.instance);
    }
}
