package unnamed;

import java.util.Objects;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public abstract class yv0 extends BaseContinuation {
    private final CoroutineContext _context;
    private transient Continuation intercepted;

    public yv0(Continuation continuation, CoroutineContext context) {
        super(continuation);
        this._context = context;
    }

    public yv0(Continuation completion) {
        // Takes the context from the completion; with a null completion the context stays null and
        // getContext then throws.
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = this._context;
        Objects.requireNonNull(context);
        return context;
    }

    public final Continuation intercepted() {
        Continuation result = this.intercepted;
        if (result == null) {
            zv0 interceptor = (zv0) this.getContext().get(zv0.y);
            result = interceptor != null ? interceptor.o(this) : null;
            if (result == null) {
                result = this;
            }

            this.intercepted = result;
        }

        return result;
    }

    @Override
    public void releaseIntercepted() {
        Continuation current = this.intercepted;
        if ((current != null) && current != this) {
            CoroutineContext.Element element = this.getContext().get(zv0.y);
            Objects.requireNonNull(element);
            ((zv0) element).I(current);
        }

        this.intercepted = Sentinels.RELEASED;
    }
}
