/*
 * Coordinates two requests: the full request runs first, and the thumb request starts only after
 * the full one fails, as its fallback. All state reads and writes happen under the shared
 * requestLock. Permissions are checked up a chain of parent coordinators, and a missing parent
 * allows everything. setRequests must be called before begin or any other call that touches the
 * requests, since both are null until then.
 */
package unnamed;

public final class RequestCoordinator implements Coordinator, Request {
    public volatile Request fullRequest;
    /**
     * The state of each request is tracked here instead of being asked from the request, and it
     * changes only inside requestLock.
     */
    public RequestState fullState;
    public volatile Request thumbRequest;
    public RequestState thumbState;

    public final Object requestLock;
    public final Coordinator parent;

    public void setRequests(Request fullRequest, Request thumbRequest) {
        this.fullRequest = fullRequest;
        this.thumbRequest = thumbRequest;
    }

    public RequestCoordinator(Object requestLock, Coordinator parent) {
        RequestState cleared = RequestState.CLEARED;
        this.fullState = cleared;
        this.thumbState = cleared;
        this.requestLock = requestLock;
        this.parent = parent;
    }

    /**
     * Starts only the full request; the thumb request stays idle until onRequestFailed starts it.
     */
    @Override
    public void begin() {
        synchronized (this.requestLock) {
            if (this.fullState != RequestState.RUNNING) {
                this.fullState = RequestState.RUNNING;
                this.fullRequest.begin();
            }
        }
    }

    /**
     * Pauses whichever request is running and marks it PAUSED. A later begin restarts only the
     * full request.
     */
    @Override
    public void pause() {
        synchronized (this.requestLock) {
            if (this.fullState == RequestState.RUNNING) {
                this.fullState = RequestState.PAUSED;
                this.fullRequest.pause();
            }
            if (this.thumbState == RequestState.RUNNING) {
                this.thumbState = RequestState.PAUSED;
                this.thumbRequest.pause();
            }
        }
    }

    /**
     * The full request is always cleared, while the thumb request is cleared only when it is not
     * already CLEARED, which avoids a second clear call.
     */
    @Override
    public void clear() {
        synchronized (this.requestLock) {
            RequestState cleared = RequestState.CLEARED;
            this.fullState = cleared;
            this.fullRequest.clear();
            if (this.thumbState != cleared) {
                this.thumbState = cleared;
                this.thumbRequest.clear();
            }
        }
    }

    /**
     * True while either request is running, as when the thumb request runs after the full one
     * failed.
     */
    @Override
    public boolean isRunning() {
        boolean z;
        synchronized (this.requestLock) {
            RequestState state = this.fullState;
            RequestState running = RequestState.RUNNING;
            if (state == running) {
                z = true;
            } else if (this.thumbState == running) {
                z = true;
            } else {
                z = false;
            }
        }
        return z;
    }

    /**
     * Asks both requests directly instead of reading the stored states.
     */
    @Override
    public boolean isAnyResourceSet() {
        boolean z;
        synchronized (this.requestLock) {
            if (this.fullRequest.isAnyResourceSet() || this.thumbRequest.isAnyResourceSet()) {
                z = true;
            } else {
                z = false;
            }
        }
        return z;
    }

    /**
     * True only when both states are CLEARED, so a paused or failed coordinator does not count as
     * cleared.
     */
    @Override
    public boolean isCleared() {
        boolean z;
        synchronized (this.requestLock) {
            RequestState state = this.fullState;
            RequestState cleared = RequestState.CLEARED;
            z = state == cleared && this.thumbState == cleared;
        }
        return z;
    }

    /**
     * Success of either request counts as complete.
     */
    @Override
    public boolean isComplete() {
        boolean z;
        synchronized (this.requestLock) {
            RequestState state = this.fullState;
            RequestState success = RequestState.SUCCESS;
            if (state == success) {
                z = true;
            } else if (this.thumbState == success) {
                z = true;
            } else {
                z = false;
            }
        }
        return z;
    }

    /**
     * Compares both pairs without taking the lock, and both pairs must be equivalent.
     */
    @Override
    public boolean isEquivalentTo(Request request) {
        if (!(request instanceof RequestCoordinator)) {
            return false;
        }
        RequestCoordinator requestCoordinator = (RequestCoordinator) request;
        if (this.fullRequest.isEquivalentTo(requestCoordinator.fullRequest) && this.thumbRequest.isEquivalentTo(requestCoordinator.thumbRequest)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canSetImage(Request request) {
        boolean z;
        synchronized (this.requestLock) {
            // The full request may set the image, and the thumb request once the full one has
            // failed, only if the parent allows it.
            z = parentCanSetImage() && (request.equals(this.fullRequest)
                    || (this.fullState == RequestState.FAILED && request.equals(this.thumbRequest)));
        }
        return z;
    }

    /**
     * Records success for whichever request matches, then always reports this coordinator, not the
     * child, to the parent.
     */
    @Override
    public void onRequestSuccess(Request request) {
        synchronized (this.requestLock) {
            if (request.equals(this.fullRequest)) {
                this.fullState = RequestState.SUCCESS;
            } else if (request.equals(this.thumbRequest)) {
                this.thumbState = RequestState.SUCCESS;
            }
            Coordinator parent = this.parent;
            if (parent != null) {
                parent.onRequestSuccess(this);
            }
        }
    }

    /**
     * A thumb failure is final and is passed to the parent. A full failure is not reported upward:
     * it marks the full request FAILED and starts the thumb request unless that one is already
     * running. Example: the full request fails while thumb is CLEARED, so thumb becomes RUNNING
     * and begins; if thumb then fails, the parent receives onRequestFailed.
     */
    @Override
    public void onRequestFailed(Request request) {
        synchronized (this.requestLock) {
            if (request.equals(this.thumbRequest)) {
                this.thumbState = RequestState.FAILED;
                Coordinator parent = this.parent;
                if (parent != null) {
                    parent.onRequestFailed(this);
                }
                return;
            }
            this.fullState = RequestState.FAILED;
            if (this.thumbState != RequestState.RUNNING) {
                RequestState running = RequestState.RUNNING;
                this.thumbState = running;
                this.thumbRequest.begin();
            }
        }
    }

    /**
     * Depends only on the parent, whichever request asks.
     */
    @Override
    public boolean canNotifyCleared(Request request) {
        synchronized (this.requestLock) {
            return parentCanNotifyCleared();
        }
    }

    @Override
    public boolean canNotifyStatusChanged(Request request) {
        boolean z;
        synchronized (this.requestLock) {
            z = parentCanNotifyStatusChanged() && isSourceRequestEligible(request);
        }
        return z;
    }

    /**
     * Follows parents up the chain and returns the topmost coordinator, or this one when there is
     * no parent.
     */
    @Override
    public Coordinator getRoot() {
        Coordinator root = this;
        synchronized (this.requestLock) {
            Coordinator parent = this.parent;
            if (parent != null) {
                root = parent.getRoot();
            }
        }
        return root;
    }

    /**
     * Each parent check passes this coordinator, not the child request, so the parent sees the
     * pair as one request.
     */
    public final boolean parentCanSetImage() {
        Coordinator parent = this.parent;
        return parent == null || parent.canSetImage(this);
    }

    public final boolean parentCanNotifyStatusChanged() {
        Coordinator parent = this.parent;
        return parent == null || parent.canNotifyStatusChanged(this);
    }

    public final boolean parentCanNotifyCleared() {
        Coordinator parent = this.parent;
        return parent == null || parent.canNotifyCleared(this);
    }

    /**
     * Before the full request fails, only the full request may report a status change. After that,
     * only the thumb request may, and only once it has reached SUCCESS or FAILED, so a running or
     * paused fallback stays silent.
     */
    public final boolean isSourceRequestEligible(Request request) {
        RequestState state = this.fullState;
        RequestState failed = RequestState.FAILED;
        if (state != failed) {
            return request.equals(this.fullRequest);
        }
        if (!request.equals(this.thumbRequest)) {
            return false;
        }
        if (this.thumbState != RequestState.SUCCESS && this.thumbState != failed) {
            return false;
        }
        return true;
    }
}
