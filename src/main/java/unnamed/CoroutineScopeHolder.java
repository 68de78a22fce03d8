/*
 * Builds a task scope around a state object by combining an exception handler that discards every
 * error, the default dispatcher, the caller's context and a supervisor job whose parent is the
 * task handle found in that context. The constructor creates the scope once and stores it in a
 * mutable field next to the final state. dispatchEvent only acknowledges the event and returns
 * null.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds a state object and a task scope built from the given context, a supervisor job
 * and an error handler that ignores exceptions.
 */
public final class CoroutineScopeHolder {
    public static final Companion Companion = new Companion(null);
    public static final int defaultCapacity;
    public static final DefaultState defaultState;
    public static final ErrorHandlerElement exceptionHandler;
    public final State state;
    public TaskScope scope;

    static {
        // Set once here and never changed by the code shown.
        defaultCapacity = 8;
        defaultState = new DefaultState();
        ErrorHandlerElement.Key key = ErrorHandlerElement.KEY;
        // Ignores every exception it is handed.
        final class IgnoringErrorHandler extends AbstractContextElement implements ErrorHandlerElement {
            public IgnoringErrorHandler(ErrorHandlerElement.Key handlerKey) {
                super(handlerKey);
            }

            @Override
            public void handleException(ExecutionContext context, Throwable e) {}
        }
        exceptionHandler = new IgnoringErrorHandler(key);
    }

    /**
     * Fills in defaults from the mask: bit 1 replaces state with a new State and bit 2 replaces
     * context with the empty context; for example, mask 3 ignores both arguments and mask 0 keeps
     * both.
     */
    public CoroutineScopeHolder(State state, ExecutionContext context, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? new State() : state,
                (defaultsMask & 2) != 0 ? EmptyExecutionContext.INSTANCE : context);
    }

    public CoroutineScopeHolder(State state, ExecutionContext context) {
        this.state = state;
        // The composition order is handler, default dispatcher, caller context and then the
        // supervisor job, which is parented to the context's task handle.
        scope = TaskScopes.create(exceptionHandler.plus(Dispatching.defaultDispatcher()).plus(context)
                .plus(SupervisorJobs.create((TaskHandle) context.get(TaskHandle.KEY))));
    }

    public DispatchResult dispatchEvent(Event event, EventKey key, Function1 predicate, Function1 action) {
        event.acknowledge();
        return null;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
