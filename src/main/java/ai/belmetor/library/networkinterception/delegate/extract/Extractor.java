package ai.belmetor.library.networkinterception.delegate.extract;

import unnamed.BinaryInvokable;

/**
 * BODY is the object being wrapped; STREAM is the capturing replacement handed back.
 */
public interface Extractor<BODY extends Object, STREAM extends Object> {
    public abstract STREAM extractStream(BODY body, BinaryInvokable binaryInvokable);
}
