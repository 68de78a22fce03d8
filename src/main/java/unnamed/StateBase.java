/*
 * Base type for state values, with one nested variant bundling a Function2 source, a Predicate2
 * config, an Options value and a CoroutineContext sink. The constructor taking a
 * DefaultConstructorMarker only delegates to the no-argument one, and ResolvedState calls it with
 * null.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;

public abstract class StateBase {
    public StateBase() {
    }

    public StateBase(final DefaultConstructorMarker constructorMarker) {
        this();
    }

    public static final class ResolvedState extends StateBase {
        public final Function2 source;
        public final Predicate2 config;
        public final Options options;
        public final CoroutineContext sink;

        public ResolvedState(final Function2 source, final Predicate2 config, final Options options, final CoroutineContext sink) {
            super(null);
            // source, config and sink are null-checked here, while options is stored without a
            // check and may be null.
            source.getClass();
            config.getClass();
            sink.getClass();
            this.source = source;
            this.config = config;
            this.options = options;
            this.sink = sink;
        }

        public final Predicate2 getConfig() {
            return this.config;
        }

        public final CoroutineContext getSink() {
            return this.sink;
        }

        public Options getOptions() {
            return this.options;
        }

        public final Function2 getSource() {
            return this.source;
        }
    }
}
