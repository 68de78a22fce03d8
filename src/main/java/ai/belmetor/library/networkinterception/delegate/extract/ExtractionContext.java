package ai.belmetor.library.networkinterception.delegate.extract;

import java.io.InputStream;

import kotlin.jvm.functions.Function2;

/** The stream to capture and the callback that receives the captured body. */
public final class ExtractionContext {
    private final InputStream stream;
    private final Function2 callback;

    public ExtractionContext(InputStream stream, Function2 callback) {
        this.stream = stream;
        this.callback = callback;
    }

    public InputStream getStream() {
        return stream;
    }

    public Function2 getCallback() {
        return callback;
    }
}
