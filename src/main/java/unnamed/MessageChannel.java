/*
 * A value stream and collector that exposes its channel, emits or tries to send elements, and
 * closes.
 */
package unnamed;

public interface MessageChannel extends ValueStream, ValueCollector {

    ValueProvider2 getChannel();

    @Override
    Object emit( Object element,  CoroutineContinuation continuation);


    boolean trySend( Object element);

    void closeChannel();
}
