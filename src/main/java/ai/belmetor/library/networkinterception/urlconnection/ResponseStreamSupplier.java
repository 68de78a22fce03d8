package ai.belmetor.library.networkinterception.urlconnection;

import java.io.InputStream;

import unnamed.LambdaBase;
import unnamed.Producer;

// Hands the original response stream to the interceptor delegate.
final class ResponseStreamSupplier extends LambdaBase implements Producer {
    final InputStream inputStream;

    public ResponseStreamSupplier(InputStream inputStream) {
        super(0);
        this.inputStream = inputStream;
    }

    /**
     * Each invoke returns the stream given to the constructor. It is never replaced here.
     */
    @Override
    public final InputStream invoke() {
        return this.inputStream;
    }
}
