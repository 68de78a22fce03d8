/*
 * Static helpers that wrap a suspending block in one of three flow types, or build a flow that
 * emits one fixed value.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public abstract class FlowBuilderKt {



    public static final Flow createMutableSharedFlow(Function2 block) {
        return new c60(block, null, 0, null, 14, null);
    }

    public static final Flow createBufferedFlow(Function2 block) {
        return new b90(block, null, 0, null, 14, null);
    }
    public static final Flow createChannelFlow(Function2 block) {
        return new wz6(block);
    }

    public static final Flow flowOfValue(final Object value) {
        return new Flow() {
            @Override
            public Object collect(FlowCollector collector, Continuation continuation) {
                Object emit = collector.emit(value, continuation);
                // If emit returns the same object as sj3.e(), that object is passed back
                // unchanged. Any other result ends collection with Unit.
                return emit == sj3.e() ? emit : Unit.INSTANCE;
            }
        };
    }
}
