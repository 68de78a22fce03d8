/*
 * Declares naming, plain or option-driven start, reset and finish for a session.
 */
package unnamed;

public interface Session2 {
    void finish();

    String getName();

    void reset();

    void setName(String str);

    void start();

    void startWith(SessionOptions sessionOptions);
}
