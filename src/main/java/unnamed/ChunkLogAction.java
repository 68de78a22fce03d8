/*
 * Binds a fixed tag to a two-argument log action so that it can be called with one chunk at a
 * time. Each invoke casts its argument to String and forwards the tag and the chunk.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class ChunkLogAction extends Lambda implements Function1 {
    public final Function2 action;
    public final String tag;

    public ChunkLogAction(Function2 binaryInvokable, String str) {
        super(1);
        this.action = binaryInvokable;
        this.tag = str;
    }

    public final void logChunk(String str) {
        this.action.invoke(this.tag, str);
    }

    @Override
    public Object invoke(Object obj) {
        logChunk((String) obj);
        return Unit.INSTANCE;
    }
}
