/*
 * Interface for a holder of SessionOptions: checks compatibility, reports readiness and returns
 * the session.
 */
package unnamed;

public interface SessionHolder2 {
    boolean isCompatible(SessionOptions sessionOptions);

    boolean isReady();

    SessionOptions getSession();
}
