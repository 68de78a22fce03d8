/*
 * Factory behind the registry's session cache Lazy value; each invoke call builds a fresh cache
 * object rather than reusing one.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AttachmentCacheProvider extends Lambda implements Function0 {
    public static final AttachmentCacheProvider INSTANCE = new AttachmentCacheProvider();

    public AttachmentCacheProvider() {
        super(0);
    }

    @Override
    public final ai.belmetor.commons.caching.a invoke() {
        // Arguments are the ordered executor, the context supplier, then the internal directory
        // resolver ahead of the external one.
        return new ai.belmetor.commons.caching.a(ServiceRegistry.orderedExecutorOf(ServiceRegistry.INSTANCE), ContextProvider.INSTANCE, InternalAttachmentDirectoryResolver.INSTANCE, AttachmentDirectoryResolver.INSTANCE);
    }
}
