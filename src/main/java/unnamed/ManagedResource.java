/*
 * Manages a lazily created resource and sub-resource on behalf of a lifecycle owner. Each is built
 * by a provider and registered with its callback holder. resume, pause and fireResumeCallback post
 * tasks to the executor returned by executorProvider, and syncSubResource blocks until its task
 * has run there. acquireResource adds the lock listener and creates the resource before the
 * sub-resource. releaseResource removes the listener, unregisters the resource, then releases the
 * sub-resource. The resource and subResource fields are the shared state those tasks read and
 * replace.
 */
package unnamed;

import java.util.concurrent.Callable;
import kotlin.Result;
import java.util.concurrent.ExecutorService;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ManagedResource implements FlowHandle, SessionHandle {
   /**
    * Invoked on every getExecutor call; the executor is not cached here.
    */
   public final DisplayProvider executorProvider;
   /**
    * Added to ActivityLifecycleManager on every acquireResource call and removed by
    * releaseResource.
    */
   public final ActivityLifecycleListener lock;
   public final DisplayProvider sourceProvider;
   public final DisplayProvider onStartCallback;
   public final DisplayProvider onStopCallback;
   public final DisplayProvider onPauseCallback;
   public final DisplayProvider onResumeCallback;
   public final FlowsConfigProvider state;
   public final DisplayProvider createResource;
   public final AppStateDispatcher resourceCallbacks;
   public final DisplayProvider createSubResource;
   public final ResultMapper subResourceCallbacks;
   /**
    * Null until created; it also stays null when createResource gives null, so a later acquire
    * tries again.
    */
   public ModelFactory resource;
   public FlowExecutor subResource;

   public ManagedResource(DisplayProvider sourceProvider, DisplayProvider onStartCallback, DisplayProvider onStopCallback, DisplayProvider onPauseCallback, DisplayProvider onResumeCallback, FlowsConfigProvider state, ActivityLifecycleListener lock, DisplayProvider createResource, AppStateDispatcher resourceCallbacks, DisplayProvider createSubResource, ResultMapper subResourceCallbacks, DisplayProvider executorProvider) {
      this.sourceProvider = sourceProvider;
      this.onStartCallback = onStartCallback;
      this.onStopCallback = onStopCallback;
      this.onPauseCallback = onPauseCallback;
      this.onResumeCallback = onResumeCallback;
      this.state = state;
      this.lock = lock;
      this.createResource = createResource;
      this.resourceCallbacks = resourceCallbacks;
      this.createSubResource = createSubResource;
      this.subResourceCallbacks = subResourceCallbacks;
      this.executorProvider = executorProvider;
   }

   @Override
   public void fireResumeCallback() {
      final ManagedResource self = this;
      ExecutorService executor = this.getExecutor();
      executor.execute(() -> {
         runResumeCallback(self);
      });
   }

   @Override
   public void resume() {
      final ManagedResource self = this;
      ExecutorService executor = this.getExecutor();
      executor.execute(() -> {
         onResumeTask(self);
      });
   }

   @Override
   public void pause() {
      final ManagedResource self = this;
      ExecutorService executor = this.getExecutor();
      executor.execute(() -> {
         onPauseTask(self);
      });
   }

   /**
    * Blocks the caller until the executor has run the task; exceptions from the task or from
    * waiting end up in result and are reported before the failure check.
    */
   @Override
   public void syncSubResource() {
      ExecutorService executor = this.getExecutor();
      Object result;
      try {
         Result.Companion companion = Result.Companion;
         // Blocks until the task has run on the executor
         result = executor.submit(new Callable() {
            @Override
            public final Object call() {
               // When disabled, the task does nothing and still returns Unit.
               if (ManagedResource.stateOf(ManagedResource.this).isEnabled()) {
                  stopSubResourceTask(ManagedResource.this);
               }

               return Unit.INSTANCE;
            }
         }).get();
      } catch (Throwable error) {
         Result.Companion companion = Result.Companion;
         // Failures from the task or from waiting, such as an execution or interrupt exception,
         // are wrapped as a Result failure.
         result = ResultKt.createFailure(error);
      }

      // A successful run yields Unit, which is not a failure, so nothing is reported.
      Throwable failure = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
      if (failure != null) {
         ErrorReporter.report(failure);
      }

   }

   /**
    * Releases both resources first, then runs the onPause step if the provider returns one.
    */
   public final void handlePause() {
      this.releaseResource();
      FlowStep onPause = (FlowStep)this.onPauseCallback.invoke();
      if (onPause != null) {
         onPause.invoke(Unit.INSTANCE);
      }

   }

   public final ExecutorService getExecutor() {
      return (ExecutorService)this.executorProvider.invoke();
   }

   /**
    * Does nothing while a sub-resource exists. A null from the provider leaves the field null, so
    * the next call retries.
    */
   public final void acquireSubResource() {
      if (this.subResource == null) {
         FlowExecutor it = (FlowExecutor)this.createSubResource.invoke();
         if (it != null) {
            this.subResourceCallbacks.register(it);
         } else {
            it = null;
         }

         this.subResource = it;
      }

   }

   /**
    * The listener is added even when the resource already exists. The sub-resource is acquired
    * only on calls that found the resource null, even if creation then gave null.
    */
   public final void acquireResource() {
      ActivityLifecycleManager.addListener(this.lock);
      if (this.resource == null) {
         ModelFactory created = (ModelFactory)this.createResource.invoke();
         this.resource = created;
         if (created != null) {
            this.resourceCallbacks.register(created);
         }

         this.acquireSubResource();
      }

   }

   /**
    * When the fields are already null, nothing is unregistered and they stay null.
    */
   public final void releaseResource() {
      ActivityLifecycleManager.removeListener(this.lock);
      ModelFactory current = this.resource;
      if (current != null) {
         this.resourceCallbacks.unregister(current);
      }

      this.resource = null;
      this.releaseSubResource();
   }

   public final void releaseSubResource() {
      FlowExecutor current = this.subResource;
      if (current != null) {
         this.subResourceCallbacks.unregister(current);
      }

      this.subResource = null;
   }

   public static final void onResumeTask(ManagedResource managedResource) {
      if (managedResource.state.isEnabled()) {
         managedResource.acquireResource();
      } else {
         managedResource.handlePause();
      }

   }

   public static final void onPauseTask(ManagedResource managedResource) {
      if (managedResource.state.isEnabled()) {
         managedResource.acquireResource();
      }

   }

   public static final void runResumeCallback(ManagedResource managedResource) {
      FlowStep onResume = (FlowStep)managedResource.onResumeCallback.invoke();
      if (onResume != null) {
         onResume.invoke(Unit.INSTANCE);
      }

   }

   /**
    * Creates and registers the sub-resource if it is missing.
    */
   public static final void stopSubResourceTask(ManagedResource managedResource) {
      managedResource.acquireSubResource();
   }

   public static final FlowsConfigProvider stateOf(ManagedResource managedResource) {
      return managedResource.state;
   }
}
