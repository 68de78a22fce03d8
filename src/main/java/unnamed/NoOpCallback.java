/*
 * Implements a one-argument Kotlin function that passes its argument to TypeChecks.check, does
 * nothing else and returns Unit; DebugFlags uses INSTANCE as its default callback.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NoOpCallback extends Lambda implements Function1 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    public NoOpCallback() {
        super(1);
    }

    public final void handle(Value value) {
    }

    @Override
    public Object invoke(Object obj) {
        TypeChecks.check(obj);
        handle(null);
        return Unit.INSTANCE;
    }
}
