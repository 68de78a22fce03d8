/*
 * Wraps an output stream by packing it and the callback into an OutputExtractionContext for the
 * injected factory. The result is cast to OutputStream, so the factory must build one, as
 * TeeOutputStreamFactory does.
 */
package ai.belmetor.library.networkinterception.delegate.extract;

import ai.belmetor.library.factory.ParameterizedFactory;

import java.io.OutputStream;
import kotlin.jvm.functions.Function2;


public final class OutputStreamExtractor implements Extractor<OutputStream, OutputStream> {

    private final ParameterizedFactory factory;

    public OutputStreamExtractor(ParameterizedFactory factory) {
        this.factory = factory;
    }

    public OutputStream extractStream(OutputStream outputStream, Function2 binaryInvokable) {
        return (OutputStream) this.factory.create(new OutputExtractionContext(outputStream, binaryInvokable));
    }
}
