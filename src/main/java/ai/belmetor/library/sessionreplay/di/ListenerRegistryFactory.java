/*
 * A stateless Function0 that builds the session replay listener registry. Its static instance can
 * be shared freely, since each invoke returns a fresh registry and keeps nothing.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.ListenerRegistry;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class ListenerRegistryFactory extends Lambda implements Function0 {
    public static final ListenerRegistryFactory instance = new ListenerRegistryFactory();

    public ListenerRegistryFactory() {
        super(0);
    }

    /**
     * One registry, exposed both as ListenerRegistryContract and as the delegate's FrameListener.
     */
    @Override
    public final ListenerRegistry invoke() {
        return new ListenerRegistry();
    }
}
