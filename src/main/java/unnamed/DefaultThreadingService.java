/*
 * Routes background, main-thread, delayed and per-name work to executors, and stops them all
 * together. The Companion builds one IO pool, one scheduler thread and a main-looper Handler, and
 * passes them to the constructor with one shared AtomicBoolean; the constructor wraps each of them
 * in a dispatcher. Named dispatchers are created on first lookup and cached in concurrent maps,
 * and each map is guarded by synchronizing on the map itself. shutdown() sets the shared flag and
 * then clears those maps under the same locks, so a lookup that takes the lock afterwards sees the
 * flag and returns an unregistered dispatcher.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link ThreadingService} backed by a shared IO pool, a single-thread scheduler, the main-thread
 * handler and per-name single-thread executors.
 *
 * <p>After {@link #shutdown()} every dispatcher lookup returns a fresh inert dispatcher instead of
 * a registered one.
 */
public final class DefaultThreadingService implements ThreadingService {
    public static final Companion Companion = new Companion();

    public final LogSink2 logger;
    public final ExecutorService ioExecutor;
    public final ScheduledExecutorService schedulerExecutor;
    public final Handler mainHandler;
    /**
     * One flag instance is passed to every dispatcher built here and to the rejection handler, so
     * setting it in shutdown() is a single write they all share.
     */
    public final AtomicBoolean isShutdown;
    public final IoRejectionHandler ioRejectionHandler;
    public final IoDispatcher orderedDispatcher;
    public final MainThreadDispatcher mainDispatcher;
    public final ExecutorScheduler scheduledDispatcher;
    public final ConcurrentHashMap<String, RunnableDispatcher> serialDispatchers;
    public final ConcurrentHashMap<String, RunnableDispatcher> coalescingDispatchers;
    public final ConcurrentHashMap<Scheduler2, RunnableDispatcher> pendingDispatchers;
    public final ConcurrentHashMap<String, RunnableDispatcher> dedicatedDispatchers;
    /**
     * Holds the single-thread executors behind dedicatedDispatchers by name so that shutdown() can
     * stop them; this map is written and iterated only under the dedicatedDispatchers lock.
     */
    public final ConcurrentHashMap<String, ExecutorService> dedicatedExecutors;
    public final LazyHolder lazyDispatcher;

    public DefaultThreadingService(
            LogSink2 logger,
            ExecutorService ioExecutor,
            ScheduledExecutorService schedulerExecutor,
            Handler mainHandler,
            AtomicBoolean isShutdown,
            IoRejectionHandler ioRejectionHandler) {
        this.logger = logger;
        this.ioExecutor = ioExecutor;
        this.schedulerExecutor = schedulerExecutor;
        this.mainHandler = mainHandler;
        this.isShutdown = isShutdown;
        this.ioRejectionHandler = ioRejectionHandler;
        orderedDispatcher = new IoDispatcher(ioExecutor, logger, isShutdown);
        mainDispatcher = new MainThreadDispatcher(mainHandler, logger, isShutdown);
        scheduledDispatcher = new ExecutorScheduler(schedulerExecutor, logger, isShutdown);
        serialDispatchers = new ConcurrentHashMap<>();
        coalescingDispatchers = new ConcurrentHashMap<>();
        pendingDispatchers = new ConcurrentHashMap<>();
        dedicatedDispatchers = new ConcurrentHashMap<>();
        dedicatedExecutors = new ConcurrentHashMap<>();
        // Wraps the dedicated "data" dispatcher, created on first use.
        lazyDispatcher = Lazies.lazy(() -> new DispatcherAdapter(getDedicatedDispatcher("data")));
    }

    @Override
    public void shutdown() {
        // Idempotent: only the first call performs cleanup.
        if (!isShutdown.compareAndSet(false, true)) {
            return;
        }

        // Stop accepting IO work; already queued tasks still run.
        ioExecutor.shutdown();
        // The handler may be null when the service is built through the constructor directly;
        // create() always passes one.
        if (ioRejectionHandler != null) {
            ioRejectionHandler.shutdownInternal();
        }
        schedulerExecutor.shutdown();
        // Drop the dispatcher registries; each map is cleared under its own lock so that a
        // concurrent lookup cannot register a dispatcher at the same time.
        synchronized (serialDispatchers) {
            serialDispatchers.clear();
        }
        synchronized (coalescingDispatchers) {
            coalescingDispatchers.clear();
        }
        synchronized (pendingDispatchers) {
            pendingDispatchers.clear();
        }
        synchronized (dedicatedDispatchers) {
            // Shut down each named executor before dropping the registry.
            for (ExecutorService executor : dedicatedExecutors.values()) {
                executor.shutdown();
            }
            dedicatedExecutors.clear();
            dedicatedDispatchers.clear();
        }
    }

    /**
     * Builds a serial dispatcher over the given executor with its own new RunnableQueue. Named
     * serial lookups use it, and so does every lookup made after shutdown, where each call gets a
     * separate instance that shares no queue with any other.
     */
    public final RunnableDispatcher createOrderedDispatcher(ExecutorService executor) {
        return new SerialDispatcher(
            executor,
            logger,
            isShutdown,
            new RunnableQueue(),
            "Pool rejected ordered task during shutdown \u2014 task dropped");
    }

    @Override
    public TaskDispatcher2 createDispatcher() {
        // Every caller gets the same lazily built adapter around the dedicated "data" dispatcher.
        // If the first call comes after shutdown, the adapter wraps an unregistered dispatcher
        // instead, and that one is kept from then on.
        return getLazyDispatcher();
    }

    public final TaskDispatcher2 getLazyDispatcher() {
        return (TaskDispatcher2) lazyDispatcher.getValue();
    }

    @Override
    public Scheduler2 createScheduler() {
        // Returns the single scheduler wrapper built in the constructor, shared by every caller.
        return scheduledDispatcher;
    }

    @Override
    public RunnableDispatcher getCoalescingDispatcher(String name) {
        // Fast path: a dispatcher already registered for the name is returned without taking the
        // map lock.
        RunnableDispatcher existing = coalescingDispatchers.get(name);
        if (existing != null) {
            return existing;
        }
        // The map is checked again under the lock, so two threads asking for the same new name end
        // up with one dispatcher; shutdown() clears this map under the same lock.
        synchronized (coalescingDispatchers) {
            if (isShutdown.get()) {
                Log2.log(logger, "LCQ-Core", "threading",
                    "ThreadingService is shut down, returning inert dispatcher for '" + name + "'");
                // The result is not stored, so a shut-down service gains no new entries, and each
                // call gets a fresh instance.
                return createCoalescingDispatcher();
            }
            RunnableDispatcher dispatcher = coalescingDispatchers.get(name);
            if (dispatcher == null) {
                dispatcher = createCoalescingDispatcher();
                // putIfAbsent keeps any dispatcher that is already registered, and the freshly
                // built one is then discarded.
                RunnableDispatcher previous = coalescingDispatchers.putIfAbsent(name, dispatcher);
                if (previous != null) {
                    dispatcher = previous;
                }
            }
            return dispatcher;
        }
    }

    @Override
    public RunnableDispatcher getSerialDispatcher(String name) {
        // Uses the same fast path, lock and re-check as getCoalescingDispatcher, but the
        // dispatcher comes from createOrderedDispatcher over the shared IO pool.
        RunnableDispatcher existing = serialDispatchers.get(name);
        if (existing != null) {
            return existing;
        }
        synchronized (serialDispatchers) {
            if (isShutdown.get()) {
                Log2.log(logger, "LCQ-Core", "threading",
                    "ThreadingService is shut down, returning inert dispatcher for '" + name + "'");
                return createOrderedDispatcher(ioExecutor);
            }
            RunnableDispatcher dispatcher = serialDispatchers.get(name);
            if (dispatcher == null) {
                dispatcher = createOrderedDispatcher(ioExecutor);
                RunnableDispatcher previous = serialDispatchers.putIfAbsent(name, dispatcher);
                if (previous != null) {
                    dispatcher = previous;
                }
            }
            return dispatcher;
        }
    }

    public RunnableDispatcher getDedicatedDispatcher(String name) {
        // Unlike the other lookups, this one checks the shutdown flag before the cached map. Once
        // shut down, it never hands out a registered dedicated dispatcher, even before shutdown()
        // has cleared the map.
        if (isShutdown.get()) {
            Log2.log(logger, "LCQ-Core", "threading",
                "ThreadingService is shut down, returning inert dispatcher for '" + name + "'");
            return createOrderedDispatcher(ioExecutor);
        }
        RunnableDispatcher existing = dedicatedDispatchers.get(name);
        if (existing != null) {
            return existing;
        }
        synchronized (dedicatedDispatchers) {
            if (isShutdown.get()) {
                Log2.log(logger, "LCQ-Core", "threading",
                    "ThreadingService is shut down, returning inert dispatcher for '" + name + "'");
                return createOrderedDispatcher(ioExecutor);
            }
            RunnableDispatcher dispatcher = dedicatedDispatchers.get(name);
            if (dispatcher == null) {
                // Each name gets its own single-thread executor whose thread name is built from
                // "LCQ-" plus the name; for example, "data" gives a first thread named
                // "LCQ-data-0".
                ExecutorService exec =
                    Executors.newSingleThreadExecutor(Companion.createThreadFactory("LCQ-" + name));
                // The executor is recorded before the dispatcher so that shutdown() can find and
                // stop it; both maps change only under this lock.
                dedicatedExecutors.put(name, exec);
                dispatcher = new DedicatedDispatcher(exec, logger, isShutdown);
                RunnableDispatcher previous = dedicatedDispatchers.putIfAbsent(name, dispatcher);
                if (previous != null) {
                    dispatcher = previous;
                }
            }
            return dispatcher;
        }
    }

    /**
     * Coalescing dispatcher: a {@link SerialDispatcher} on the shared IO pool backed by a
     * {@link CoalescingRunQueue}.
     */
    public final RunnableDispatcher createCoalescingDispatcher() {
        return new SerialDispatcher(
            ioExecutor,
            logger,
            isShutdown,
            new CoalescingRunQueue(),
            "Pool rejected coalescing task during shutdown \u2014 task dropped");
    }

    public static final class Companion {
        /**
         * Creates the service with its IO pool, its scheduler and a {@link Handler} on the main
         * {@link Looper}.
         */
        public final DefaultThreadingService create(LogSink2 logger, Diagnostics3 crashReporter) {
            // The flag is created first because the rejection handler and the service must hold
            // the same instance. The IO pool below starts its first thread on the first task and
            // queues the next eight. It starts its second thread only when the queue is full, and
            // it hands any task that arrives while two run and eight wait to ioRejectionHandler.
            // The second thread ends after 30 idle seconds.
            AtomicBoolean isShutdown = new AtomicBoolean(false);
            // Rejection handler for the shared IO pool, given the factory of the overflow pool.
            IoRejectionHandler ioRejectionHandler = new IoRejectionHandler(
                logger,
                crashReporter,
                isShutdown,
                OverflowExecutorFactory.INSTANCE);
            // IO executor: 1–2 threads with a bounded queue of 8.
            ThreadPoolExecutor ioExecutor = new ThreadPoolExecutor(
                /* corePoolSize = */ 1,
                /* maximumPoolSize = */ 2,
                /* keepAliveTime = */ 30L,
                /* unit = */ TimeUnit.SECONDS,
                /* workQueue = */ new ArrayBlockingQueue<Runnable>(8),
                /* threadFactory = */ createThreadFactory("LCQ-io"),
                /* handler = */ ioRejectionHandler);
            // One scheduler thread, named "LCQ-sched-0", runs every delayed task in turn.
            ScheduledThreadPoolExecutor schedulerExecutor = new ScheduledThreadPoolExecutor(
                1,
                createThreadFactory("LCQ-sched"));
            Looper mainLooper = Looper.getMainLooper();
            // The Handler posts to the main looper, so main-dispatcher work runs on the UI thread.
            Handler mainHandler = new Handler(mainLooper);

            return new DefaultThreadingService(
                logger,
                ioExecutor,
                schedulerExecutor,
                mainHandler,
                isShutdown,
                ioRejectionHandler);
        }

        /** Thread factory naming its threads "name-0", "name-1", ... */
        public final ThreadFactory createThreadFactory(String name) {
            // The counter belongs to one factory, so each pool numbers its threads from 0 on its
            // own.
            AtomicInteger counter = new AtomicInteger(0);
            return runnable -> newThread(name, counter, runnable);
        }

        public static Thread newThread(String name, AtomicInteger counter, Runnable runnable) {
            String threadName = name + "-" + counter.getAndIncrement();
            // The priority is set inside the new thread because Process.setThreadPriority(int)
            // applies to the calling thread.
            Thread thread = new Thread(() -> {
                // Worker threads run at background priority.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            });
            thread.setName(threadName);
            return thread;
        }
    }
}
