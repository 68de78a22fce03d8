package unnamed;

import java.util.Objects;

public abstract class yv0 extends BaseContinuation {
    private final ow0 _context;
    private transient xv0 intercepted;

    public yv0(xv0 continuation, ow0 context) {
        super(continuation);
        this._context = context;
    }

    public yv0(xv0 completion) {
        // A null completion leaves the context null, and getContext then throws on its first call.
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public ow0 getContext() {
        ow0 context = this._context;
        Objects.requireNonNull(context);
        return context;
    }

    /**
     * The lookup runs once and its result is cached. With no interceptor, or a null result, this
     * itself is cached.
     */
    public final xv0 intercepted() {
        xv0 result = this.intercepted;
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
        xv0 current = this.intercepted;
        // Only a result other than this is handed back to the interceptor. Afterwards the field
        // holds Sentinels.RELEASED, which intercepted() then returns instead of looking up again.
        if ((current != null) && current != this) {
            ow0.b element = this.getContext().get(zv0.y);
            Objects.requireNonNull(element);
            ((zv0) element).I(current);
        }

        this.intercepted = Sentinels.RELEASED;
    }
}
