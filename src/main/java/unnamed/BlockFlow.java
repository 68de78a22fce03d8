/*
 * A flow whose collection runs one stored two-argument function, given the collector and the
 * continuation. The base class keeps the coroutine context, the capacity value and the overflow
 * policy, and create makes a new BlockFlow around the same block with new values for those three.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function2;

public class BlockFlow extends AbstractFlow {
    public final Function2 block;

    public BlockFlow(Function2 binaryInvokable, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        super(coroutineContext, i, bufferOverflow);
        this.block = binaryInvokable;
    }

    public BlockFlow(Function2 binaryInvokable, CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits of i2 pick defaults: bit 2 gives the empty context, bit 4 gives -2 and bit 8 gives
        // SUSPEND. For example, i2 = 6 keeps the given overflow but uses the empty context and -2.
        this(binaryInvokable, (i2 & 2) != 0 ? EmptyCoroutineContext.INSTANCE : coroutineContext, (i2 & 4) != 0 ? -2 : i, (i2 & 8) != 0 ? BufferOverflow.SUSPEND : bufferOverflow);
    }

    @Override
    public Object collectTo(FlowCollector flowCollector, Continuation continuation) {
        Object result = block.invoke(flowCollector, continuation);
        // The suspended marker is passed back unchanged so the caller suspends; any other result
        // is replaced by Unit.
        return result == CoroutineSingletons.getSuspended() ? result : Unit.INSTANCE;
    }

    @Override
    public AbstractFlow create(CoroutineContext coroutineContext, int i, BufferOverflow bufferOverflow) {
        return new BlockFlow(block, coroutineContext, i, bufferOverflow);
    }

    @Override
    public String toString() {
        return "block[" + block + "] -> " + super.toString();
    }
}
