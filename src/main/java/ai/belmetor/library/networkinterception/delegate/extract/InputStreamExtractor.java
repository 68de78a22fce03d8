/*
 * Wraps an input stream by packing it and the callback into an ExtractionContext for the injected
 * factory. The result is cast to InputStream, so the factory must build one, as
 * TeeInputStreamFactory does.
 */
package ai.belmetor.library.networkinterception.delegate.extract;

import ai.belmetor.library.factory.ParameterizedFactory;

import java.io.InputStream;
import kotlin.jvm.functions.Function2;


public final class InputStreamExtractor implements Extractor<InputStream, InputStream> {

    private final ParameterizedFactory factory;

    public InputStreamExtractor(ParameterizedFactory factory) {
        this.factory = factory;
    }

    public InputStream extractStream(InputStream inputStream, Function2 binaryInvokable) {
        return (InputStream) this.factory.create(new ExtractionContext(inputStream, binaryInvokable));
    }
}
