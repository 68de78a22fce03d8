package unnamed;

/**
 * Default {@link EnvelopeGateway} implementation. Posts the envelope as a
 * streaming {@link RequestBody} through the {@link HttpExecutor}, waiting
 * indefinitely while offline, and maps the {@link HttpResponse} back to a
 * synchronous {@link TransportResult}.
 *
 * <p>{@link ConnectivityInterruptedException} thrown while waiting is translated
 * to a stdlib {@link InterruptedException}.
 */
public final class EnvelopeTransmitter implements EnvelopeGateway {

    /** Internal media type used to tag the streaming envelope body. */
    static final String MEDIA_TYPE_ENVELOPE = "application/x-belmetor-envelope-v1";

    public final HttpExecutor transport;

    public EnvelopeTransmitter(HttpExecutor transport) {
        this.transport = transport;
    }

    @Override
    public TransportResult send(EnvelopeRequest request) {
        try {
            // The body is a lazy provider, so the envelope stream is opened only when the executor
            // writes the body.
            HttpRequest httpRequest = new HttpRequest.Builder()
                    .method(HttpMethod.POST)
                    .endpoint(request.endpoint())
                    .headers(request.headers())
                    .body(RequestBody.Companion.create(
                            RequestBody.Companion,
                            MEDIA_TYPE_ENVELOPE,
                            null,
                            new EnvelopeBodyProvider(request),
                            2,
                            null))
                    .build();

            HttpResponse response;
            try {
                // The token interceptor replaces the configured transformer for this call;
                // SecondChoice parks until online instead of failing fast.
                response = transport.execute(
                        httpRequest,
                        new HeaderInterceptor(request.token()),
                        Choice.SecondChoice.INSTANCE);
            } catch (ConnectivityInterruptedException interrupted) {
                // The executor surfaces cancellation as a framework type; it is
                // re-thrown here as the stdlib InterruptedException.
                throw new InterruptedException(
                        interrupted.getMessage() != null
                                ? interrupted.getMessage()
                                : "Transport interrupted while awaiting connectivity");
            } catch (CrashDiagnosticException e) {
                // Only CrashDiagnosticException is wrapped; other failures pass through to the
                // outer catch.
                throw new TransmissionException("Networking failure during envelope transmission", e);
            }
            return new TransportResult(
                    response.statusCode(),
                    response.headers(),
                    response.body());
        } catch (Throwable undeclared) {
            // send declares no checked exceptions, so everything, including the
            // InterruptedException above, is rethrown unchanged rather than wrapped.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
