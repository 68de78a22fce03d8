package ai.belmetor.library.networkinterception.model.map;

/**
 * Turns the id of the network client that captured a log into the log source value carried by
 * snapshots and JSON logs.
 */
public final class ClientIdHasher {

    private ClientIdHasher() {
    }

    public static int hash(int clientId) {
        return Integer.hashCode(clientId);
    }
}
