/*
 * Shared one-argument Kotlin function that wraps a Writer in a WriterTextSink. invoke() casts its
 * argument to Writer, so any other type throws ClassCastException.
 */
package unnamed;

import java.io.Writer;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class WriterSinkFactory extends Lambda implements Function1 {
    public static final WriterSinkFactory INSTANCE = new WriterSinkFactory();

    public WriterSinkFactory() {
        super(1);
    }

    public final TextSink create(Writer writer) {
        return new WriterTextSink(writer);
    }

    @Override
    public Object invoke(Object o) {
        return create((Writer) o);
    }
}
