/*
 * Stream callbacks that also accept headers and a final submit of status, delivery result and
 * trailers.
 */
package unnamed;

public interface PacketSink extends StreamCallbacks
{
    void acceptHeader(Headers headers);

    void submit(CallStatus status, PacketSink.DeliveryResult result, Headers trailers);

    public static enum DeliveryResult
    {
        PROCESSED,
        REFUSED,
        DROPPED,
        MISCARRIED;
    }
}
