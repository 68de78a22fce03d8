/*
 * Coordinates a primary and a secondary LoadRequest under a caller-supplied lock, reporting to an
 * optional parent coordinator. currentStatus follows the primary and pendingStatus follows the
 * secondary. begin starts the secondary before the primary. Success of the secondary is only
 * recorded, while success or failure of the primary is forwarded to the parent, and primary
 * success also clears an unfinished secondary. The permission checks combine the parent's answer
 * with whether the asking request is the primary. setRequests must be called before begin, clear,
 * pause, isAnyResourceSet or the success and failure callbacks, because these dereference both
 * requests.
 */
package unnamed;

public class RequestPairCoordinator implements LoadRequest, LoadCoordinator {

    /**
     * Guards both statuses and isRequesting. Every override except isEquivalentTo synchronizes on
     * it, while setRequests does not.
     */
    public final Object lock;
    public final LoadCoordinator parent;
    public volatile LoadRequest primary;
    public volatile LoadRequest secondary;
    public LoadCoordinator.Status currentStatus;
    public LoadCoordinator.Status pendingStatus;
    /**
     * True only while begin runs. A clear reached from inside secondary.begin on the same thread
     * (synchronized is reentrant) sets it false, which stops the primary from starting.
     */
    public boolean isRequesting;

    public RequestPairCoordinator(Object requestLock, LoadCoordinator parent) {
        this.lock = requestLock;
        this.parent = parent;
        this.currentStatus = this.pendingStatus = LoadCoordinator.Status.CLEARED;
    }

    @Override
    public void begin() {
        synchronized (lock) {
            isRequesting = true;
            try {
                // The secondary is not started once the primary has succeeded or while the
                // secondary is already running.
                if (currentStatus != LoadCoordinator.Status.SUCCESS && pendingStatus != LoadCoordinator.Status.RUNNING) {
                    pendingStatus = LoadCoordinator.Status.RUNNING;
                    secondary.begin();
                }
                // The primary is restarted unless it is already running, including after SUCCESS.
                if (isRequesting && currentStatus != LoadCoordinator.Status.RUNNING) {
                    currentStatus = LoadCoordinator.Status.RUNNING;
                    primary.begin();
                }
            } finally {
                isRequesting = false;
            }
        }
    }

    public void setRequests(LoadRequest primary, LoadRequest secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public void clear() {
        synchronized (lock) {
            isRequesting = false;
            // Both statuses reset together; the secondary is cleared before the primary.
            pendingStatus = currentStatus = LoadCoordinator.Status.CLEARED;
            secondary.clear();
            primary.clear();
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            // Finished statuses are left as they are, so only unfinished requests are paused.
            if (!pendingStatus.isFinished()) {
                pendingStatus = LoadCoordinator.Status.PAUSED;
                secondary.pause();
            }
            if (!currentStatus.isFinished()) {
                currentStatus = LoadCoordinator.Status.PAUSED;
                primary.pause();
            }
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (lock) {
            // This and the next two status queries reflect only the primary's status.
            return currentStatus == LoadCoordinator.Status.RUNNING;
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return currentStatus == LoadCoordinator.Status.SUCCESS;
        }
    }

    @Override
    public boolean isCleared() {
        synchronized (lock) {
            return currentStatus == LoadCoordinator.Status.CLEARED;
        }
    }

    @Override
    public boolean isAnyResourceSet() {
        synchronized (lock) {
            return secondary.isAnyResourceSet() || primary.isAnyResourceSet();
        }
    }

    @Override
    public boolean canSetImage(LoadRequest target) {
        synchronized (lock) {
            // Only the primary may set an image, never while paused, and only if the parent, when
            // present, agrees.
            return parentCanSetImage()
                    && target.equals(primary) && currentStatus != LoadCoordinator.Status.PAUSED;
        }
    }

    @Override
    public boolean canNotifyRequest(LoadRequest target) {
        synchronized (lock) {
            // Only the primary may notify, and only while neither request has set a resource.
            return parentCanNotifyRequestStatus()
                    && target.equals(primary) && !isAnyResourceSet();
        }
    }

    @Override
    public boolean canNotifyStatusChanged(LoadRequest request) {
        synchronized (lock) {
            // The primary may always notify, subject to the parent; the secondary may notify only
            // until the primary succeeds.
            return parentCanNotifyStatusChanged()
                    && (request.equals(primary) || currentStatus != LoadCoordinator.Status.SUCCESS);
        }
    }

    private boolean parentCanSetImage() {
        // With no parent, permission is granted.
        return parent == null || parent.canSetImage(this);
    }

    private boolean parentCanNotifyRequestStatus() {
        return parent == null || parent.canNotifyRequest(this);
    }

    private boolean parentCanNotifyStatusChanged() {
        return parent == null || parent.canNotifyStatusChanged(this);
    }

    @Override
    public boolean isEquivalentTo(LoadRequest other) {
        if (other instanceof RequestPairCoordinator) {
            RequestPairCoordinator otherRequests = (RequestPairCoordinator) other;
            // Compares the two pairs position by position; a null request matches only a null one
            // in the same position.
            return (primary == null
                            ? otherRequests.primary == null
                            : primary.isEquivalentTo(otherRequests.primary))
                    && (secondary == null
                            ? otherRequests.secondary == null
                            : secondary.isEquivalentTo(otherRequests.secondary));
        } else {
            return false;
        }
    }

    @Override
    public void onRequestSuccess(LoadRequest request) {
        synchronized (lock) {
            // Secondary success only records the status and returns without notifying the parent.
            if (request.equals(secondary)) {
                pendingStatus = LoadCoordinator.Status.SUCCESS;
                return;
            }
            currentStatus = LoadCoordinator.Status.SUCCESS;
            if (parent != null) {
                parent.onRequestSuccess(this);
            }
            // Once the primary has succeeded, a secondary that has not finished is cleared.
            if (!pendingStatus.isFinished()) {
                secondary.clear();
            }
        }
    }

    @Override
    public void onRequestFailed(LoadRequest request) {
        synchronized (lock) {
            // Any request other than the primary is treated as a secondary failure.
            if (!request.equals(primary)) {
                pendingStatus = LoadCoordinator.Status.FAILED;
                return;
            }
            currentStatus = LoadCoordinator.Status.FAILED;
            if (parent != null) {
                parent.onRequestFailed(this);
            }
        }
    }

    @Override
    public LoadCoordinator getRoot() {
        synchronized (lock) {
            // Recurses up through parents and returns the topmost coordinator.
            return parent != null ? parent.getRoot() : this;
        }
    }
}
