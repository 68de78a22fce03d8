package ai.belmetor.library.core.eventbus;

import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable;
import ai.belmetor.library.core.eventbus.eventpublisher.Subscriber;
import ai.belmetor.library.tracking.ActivityLifeCycleEvent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.Unit;
import kotlin.Function;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * The subscriber that receives only activity lifecycle events and sends them to the correct
 * handler.
 *
 * <p>LifecycleSubscriber -> DefaultActivityLifeCycleEventHandler:
 * [handleActivityStarted -> handleActivityStarted] [handleActivityCreated -> handleActivityCreated]
 * [handleActivityResumed -> handleActivityResumed] [handleActivityPaused -> handleActivityPaused]
 * [handleActivityStopped -> handleActivityStopped] [handleActivityDestroyed ->
 * handleActivityDestroyed]
 *
 * @param eventsHandler a handler that will receive the activity events
 */
public final class ActivityLifecycleSubscriberImpl implements ActivityLifecycleSubscriber {
    private final DefaultActivityLifeCycleEventHandler eventsHandler;

    private IBGDisposable disposable;

    public ActivityLifecycleSubscriberImpl(DefaultActivityLifeCycleEventHandler defaultActivityLifeCycleEventHandler) {
        this.eventsHandler = defaultActivityLifeCycleEventHandler;
    }

    /**
     * Maps each lifecycle event to its handler method. Values with no case are ignored.
     */
    private final void handleEvent(ActivityLifeCycleEvent activityLifeCycleEvent) {
        switch (activityLifeCycleEvent) {
            case STARTED:
                this.eventsHandler.handleActivityStarted();
                return;
            case CREATED:
                this.eventsHandler.handleActivityCreated();
                return;
            case RESUMED:
                this.eventsHandler.handleActivityResumed();
                return;
            case PAUSED:
                this.eventsHandler.handleActivityPaused();
                return;
            case STOPPED:
                this.eventsHandler.handleActivityStopped();
                return;
            case DESTROYED:
                this.eventsHandler.handleActivityDestroyed();
                return;
            default:
                return;
        }
    }

    @Override // ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriber
    public void subscribe() {
        // Locked so concurrent subscribe and unsubscribe calls cannot register twice or lose the
        // disposable.
        synchronized (this) {
            IBGDisposable subscribe = this.disposable;
            // An existing subscription is kept, so repeated subscribe calls register only one
            // listener with the bus.
            if (subscribe == null) {
                subscribe = CurrentActivityLifeCycleEventBus.INSTANCE.subscribe(new ActivityEventSubscriber());
            }
            this.disposable = subscribe;
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override // ai.belmetor.library.core.eventbus.ActivityLifecycleSubscriber
    public void unsubscribe() {
        synchronized (this) {
            IBGDisposable iBGDisposable = this.disposable;
            if (iBGDisposable != null) {
                iBGDisposable.dispose();
            }
            // Cleared so the next subscribe registers a fresh listener.
            this.disposable = null;
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * The subscriber to the activity lifecycle events. Two such subscribers are equal when they
     * delegate to the same handleEvent reference.
     */
    private final class ActivityEventSubscriber implements Subscriber<ActivityLifeCycleEvent>, FunctionAdapter {
        @Override // ai.belmetor.library.core.eventbus.eventpublisher.Subscriber
        public void onNewEvent(ActivityLifeCycleEvent activityLifeCycleEvent) {
            handleEvent(activityLifeCycleEvent);
        }

        /**
         * Intrinsics rests on the delegate, not identity. A fresh delegate is built on every call,
         * so two subscribers compare equal only through Intrinsics.areEqual on those delegates.
         */
        @Override
        public final boolean equals(Object o) {
            if (o instanceof Subscriber && o instanceof FunctionAdapter) {
                return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) o).getFunctionDelegate());
            }
            return false;
        }

        @Override
        public final Function getFunctionDelegate() {
            // The name and signature strings describe handleEvent and must stay in step with its
            // name and parameter type.
            return new FunctionReferenceImpl(1, ActivityLifecycleSubscriberImpl.this, ActivityLifecycleSubscriberImpl.class,
                    "handleEvent", "handleEvent(Lai/belmetor/library/tracking/ActivityLifeCycleEvent;)V", 0);
        }

        /**
         * Hashes the same delegate as equals, so equal subscribers share a hash code.
         */
        @Override
        public final int hashCode() {
            return getFunctionDelegate().hashCode();
        }

        ActivityEventSubscriber() {
        }
    }
}
