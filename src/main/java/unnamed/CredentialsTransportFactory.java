/*
 * Decorates a client transport factory so that each transport it creates applies call credentials
 * before streams reach the underlying transport. Protocol, executor and close calls go straight to
 * the delegate. Each new transport is wrapped in CredentialsTransport, which merges the factory
 * credentials with per-call ones and hands them to an applier run on the given executor. The
 * wrapper counts appliers in flight, so shutdown and shutdownNow are held back until the last
 * applier completes; drainDeferred then forwards them.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.net.SocketAddress;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public final class CredentialsTransportFactory implements ClientTransportFactory {
    public final ClientTransportFactory delegate;
    /**
     * May be null; newStream then uses only the per-call credentials.
     */
    public final CallCredentials callCredentials;
    public final Executor executor;

    public CredentialsTransportFactory(ClientTransportFactory delegate, CallCredentials callCredentials, Executor executor) {
        this.delegate = Preconditions.checkNotNull(delegate, "delegate");
        this.callCredentials = callCredentials;
        this.executor = Preconditions.checkNotNull(executor, "appExecutor");
    }

    @Override
    public Collection getSupportedProtocols() {
        return this.delegate.getSupportedProtocols();
    }

    @Override
    public ConnectionClientTransport newClientTransport(SocketAddress addr, ClientTransportFactory.TransportOptions options, TransportContext context) {
        // The authority comes from the transport options and must be non-null, because the
        // wrapper's constructor checks it.
        return new CredentialsTransport(this.delegate.newClientTransport(addr, options, context), options.getAuthority());
    }

    @Override
    public ScheduledExecutorService getScheduledExecutorService() {
        return this.delegate.getScheduledExecutorService();
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    public class CredentialsTransport extends ForwardingClientTransport {
        public final String authority;

        public final ConnectionClientTransport delegate;
        // Negative while open; shutdown adds Integer.MAX_VALUE so the value then counts the appliers still pending
        public final AtomicInteger pendingCount = new AtomicInteger(-2147483647);
        /**
         * Called once per finished applier. The count can only reach zero after shutdown has made
         * it non-negative. For example, with two appliers open the count is -2147483645; shutdown
         * makes it 2, and two completions bring it to 0, which drains.
         */
        public final CredentialsApplierImpl.CompletionListener completionListener = new CredentialsApplierImpl.CompletionListener() {
            @Override
            public void onComplete() {
                if (CredentialsTransport.this.pendingCount.decrementAndGet() == 0) {
                    CredentialsTransport.this.drainDeferred();
                }
            }
        };
        /**
         * Status for streams refused after shutdown; it is written under the lock and read without
         * it in newStream.
         */
        public volatile Status2 finalStatus;
        public Status2 pendingStatus;
        public Status2 pendingTrailersStatus;


        public CredentialsTransport(ConnectionClientTransport delegate, String authority) {
            this.delegate = Preconditions.checkNotNull(delegate, "delegate");
            this.authority = Preconditions.checkNotNull(authority, "authority");
        }

        @Override
        public ConnectionClientTransport delegate() {
            return delegate;
        }

        @Override
        public void shutdown(Status2 status) {
            Preconditions.checkNotNull(status, "status");
            synchronized (this) {
                // A non-negative count means shutdown already ran, so repeat calls are ignored.
                if (this.pendingCount.get() >= 0) {
                    return;
                }
                this.finalStatus = status;
                this.pendingCount.addAndGet(Integer.MAX_VALUE);
                // While appliers are still pending, the status is parked for drainDeferred instead
                // of being forwarded now.
                if (this.pendingCount.get() != 0) {
                    this.pendingStatus = status;
                    return;
                }
            }
            super.shutdown(status);
        }

        @Override
        public void shutdownNow(Status2 status) {
            Preconditions.checkNotNull(status, "status");
            synchronized (this) {
                // Does the same open-to-shut transition as shutdown if that has not run yet.
                // Otherwise a second shutdownNow is dropped once one is already parked.
                if (this.pendingCount.get() < 0) {
                    this.finalStatus = status;
                    this.pendingCount.addAndGet(Integer.MAX_VALUE);
                } else if (this.pendingTrailersStatus != null) {
                    return;
                }
                if (this.pendingCount.get() != 0) {
                    this.pendingTrailersStatus = status;
                    return;
                }
            }
            super.shutdownNow(status);
        }

        @Override
        public ClientStream newStream(MethodDescriptor method, Metadata headers, CallInfo callInfo, ClientStreamTracer[] tracers) {
            CallCredentials credentials;
            ClientStream stream;
            // Picks per-call credentials alone, factory credentials alone, or a composite with the
            // factory credentials first when both exist.
            CallCredentials creds = callInfo.getCredentials();
            if (creds == null) {
                credentials = CredentialsTransportFactory.this.callCredentials;
            } else if (CredentialsTransportFactory.this.callCredentials != null) {
                credentials = new CompositeCallCredentials(CredentialsTransportFactory.this.callCredentials, creds);
            } else {
                credentials = creds;
            }
            if (credentials != null) {
                final CredentialsApplierImpl applier = new CredentialsApplierImpl(this.delegate, method, headers, callInfo, this.completionListener, tracers);
                // Incrementing claims a slot first. A positive result means shutdown already
                // happened, so the slot is released through the listener, which may itself trigger
                // the drain, and the stream fails with finalStatus.
                if (this.pendingCount.incrementAndGet() > 0) {
                    this.completionListener.onComplete();
                    return new FailingClientStream(this.finalStatus, tracers);
                }
                CallCredentials.RequestInfo requestInfo = new CallCredentials.RequestInfo() {
                };
                try {
                    credentials.applyRequestMetadata(requestInfo, CredentialsTransportFactory.this.executor, applier);
                } catch (Throwable ex) {
                    // A throwing credentials object becomes a failure on the applier, so the
                    // caller still gets a stream.
                    applier.fail(Status2.FAILURE.withDescription("Credentials should use fail() instead of throwing exceptions").withCause(ex));
                }
                stream = applier.getStream();
            } else if (this.pendingCount.get() >= 0) {
                stream = new FailingClientStream(this.finalStatus, tracers);
            } else {
                stream = this.delegate.newStream(method, headers, callInfo, tracers);
            }
            return stream;
        }

        /**
         * The statuses are read and cleared under the lock, so each parked one is forwarded once.
         * The delegate calls happen outside the lock, shutdown before shutdownNow.
         */
        public final void drainDeferred() {
            Status2 savedPendingStatus;
            Status2 savedPendingTrailersStatus;
            synchronized (this) {
                if (this.pendingCount.get() != 0) {
                    return;
                }
                savedPendingStatus = this.pendingStatus;
                savedPendingTrailersStatus = this.pendingTrailersStatus;
                this.pendingTrailersStatus = null;
                this.pendingStatus = null;
            }
            if (savedPendingStatus != null) {
                super.shutdown(savedPendingStatus);
            }
            if (savedPendingTrailersStatus != null) {
                super.shutdownNow(savedPendingTrailersStatus);
            }
        }
    }
}
