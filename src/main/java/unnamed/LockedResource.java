package unnamed;

public final class LockedResource implements DecodedResource, Pools.Poolable {
    public static final Pool POOL = Pools.create(20, new Pools.PoolFactory() {
        @Override
        public LockedResource create() {
            return new LockedResource();
        }
    });
    public boolean locked;
    public boolean recycled;
    public final StateVerifier stateVerifier = StateVerifier.newInstance();
    public DecodedResource resource;

    public static LockedResource obtain(DecodedResource decodedResource) {
        LockedResource lockedResource = (LockedResource) NullChecks.requireNonNull((LockedResource) POOL.acquire());
        lockedResource.init(decodedResource);
        return lockedResource;
    }

    private void recycle() {
        this.resource = null;
        POOL.release(this);
    }

    @Override
    public Class getResourceClass() {
        return this.resource.getResourceClass();
    }

    @Override
    public Object get() {
        return this.resource.get();
    }

    @Override
    public int getSize() {
        return this.resource.getSize();
    }

    @Override
    public synchronized void release() {
        this.stateVerifier.throwIfRecycled();
        this.recycled = true;
        // While locked, the release is deferred to unlock; once unlocked, the resource is released
        // now and the wrapper goes back to the pool, so it must not be used afterwards.
        if (!this.locked) {
            this.resource.release();
            recycle();
        }
    }

    public final void init(DecodedResource decodedResource) {
        this.recycled = false;
        this.locked = true;
        this.resource = decodedResource;
    }

    @Override
    public StateVerifier getVerifier() {
        return this.stateVerifier;
    }

    public synchronized void unlock() {
        this.stateVerifier.throwIfRecycled();
        if (this.locked) {
            this.locked = false;
            // release is synchronized on this same object; Java's reentrant monitors let unlock
            // call it while holding the lock.
            if (this.recycled) {
                release();
                return;
            }
            return;
        }
        // A second unlock on the same acquisition ends here.
        throw new IllegalStateException("Already unlocked");
    }
}
