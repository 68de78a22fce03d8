/*
 * Wraps a body object in a stream that is given the consumption callback.
 */
package ai.belmetor.library.networkinterception.delegate.extract;

import kotlin.jvm.functions.Function2;


public interface Extractor<BODY extends Object, STREAM extends Object> {
    public abstract STREAM extractStream(BODY body, Function2 binaryInvokable);
}
