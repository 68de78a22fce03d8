package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.ListenerRegistry;

import unnamed.LambdaBase;
import unnamed.Producer;

final class SessionSnapshotSourceFactory extends LambdaBase implements Producer {
    public static final SessionSnapshotSourceFactory instance = new SessionSnapshotSourceFactory();

    public SessionSnapshotSourceFactory() {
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
