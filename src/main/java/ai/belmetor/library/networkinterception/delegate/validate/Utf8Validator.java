package ai.belmetor.library.networkinterception.delegate.validate;

import ai.belmetor.library.networkinterception.delegate.Utf8Decoder;
import ai.belmetor.library.networkinterception.util.ByteValidityChecker;
import ai.belmetor.library.sanitize.Validator;

/**
 * Accepts bytes that decode as printable UTF-8 text. The decoder is reset before each check so no
 * partial sequence carries over from an earlier body.
 */
public final class Utf8Validator implements Validator<byte[]> {

    private final Utf8Decoder decoder;

    public Utf8Validator(Utf8Decoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public synchronized boolean isValid(byte[] bytes) {
        decoder.reset();
        return ByteValidityChecker.allBytesValid(decoder, bytes, 0, bytes.length);
    }
}
