/*
 * Cancellation contract whose static helpers tolerate null, treating a null Cancelable as not
 * cancelled.
 */
package unnamed;

public interface Cancelable
{
    static boolean isCancelledSafe(Cancelable X)
    {
        return null != X && X.isCancelled();
    }

    static boolean isNotCancelled(Cancelable X)
    {
        return !Cancelable.isCancelledSafe(X);
    }

    void cancel();
    boolean isCancelled();
}
