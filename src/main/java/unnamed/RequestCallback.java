package unnamed;

/** The outcome of a request to the SDK backend. */
public interface RequestCallback {
    void onSucceeded(Object response);

    void onError(Throwable error);
}
