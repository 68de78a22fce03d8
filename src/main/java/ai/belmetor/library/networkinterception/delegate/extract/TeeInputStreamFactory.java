/*
 * Builds a TeeInputStream for each ExtractionContext from the context's stream and callback and a
 * new BodyCaptureStream. Each buffer gets the fixed bufferSizeLimit and the maximum body size read
 * from the configuration provider at creation time. It also gets the same Utf8Decoder, which is
 * shared by every buffer this factory creates.
 */
package ai.belmetor.library.networkinterception.delegate.extract;

import ai.belmetor.library.factory.ParameterizedFactory;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.delegate.Utf8Decoder;

import java.io.InputStream;

public final class TeeInputStreamFactory implements ParameterizedFactory {

    private final IBGNetworkInterceptionConfigurationProvider configProvider;
    private final int bufferSizeLimit;
    private final Utf8Decoder utf8Decoder;

    @Override
    public Object create(Object parameters) {
        // Generic entry point; any parameter that is not an ExtractionContext fails with a
        // ClassCastException.
        return create((ExtractionContext) parameters);
    }

    public TeeInputStreamFactory(IBGNetworkInterceptionConfigurationProvider configProvider, int bufferSizeLimit, Utf8Decoder utf8Decoder) {
        this.configProvider = configProvider;
        this.bufferSizeLimit = bufferSizeLimit;
        this.utf8Decoder = utf8Decoder;
    }

    public InputStream create(ExtractionContext extractionContext) {
        return new TeeInputStream(extractionContext.getStream(), new BodyCaptureStream(this.bufferSizeLimit, this.configProvider.getV2MaxAllowedBodySizeBytes(), this.utf8Decoder), extractionContext.getCallback());
    }
}
