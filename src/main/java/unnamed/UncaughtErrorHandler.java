package unnamed;

import java.util.Collection;
import kotlin.coroutines.CoroutineContext;

public abstract class UncaughtErrorHandler {
    public static final void handleUncaught(CoroutineContext context, Throwable throwable) {
        for (ww0 handler : (Collection<ww0>) xw0.a()) {
            try {
                // A failing handler does not stop the remaining ones. Its exception is combined
                // with the original one and passed to xw0.b.
                handler.x(context, throwable);
            } catch (Throwable handlerError) {
                xw0.b(zw0.b(throwable, handlerError));
            }
        }
        try {
            ty1.a(throwable, new qh1(context));
        } catch (Throwable ignored) {
            // Attaching the context is best effort; the original error is still reported below.
        }
        // The original throwable is passed here whether or not any handler failed.
        xw0.b(throwable);
    }
}
