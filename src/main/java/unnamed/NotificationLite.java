/*
 * Encodes observer signals as plain objects: the COMPLETE constant stands for completion,
 * ErrorNotification wraps a Throwable, and any other object is a value carried as itself, so
 * wrapValue returns its argument unchanged. dispatch and dispatchValue decode one such object,
 * call the matching Observer2 method, and return true only for completion or error.
 */
package unnamed;

import java.io.Serializable;

/**
 * Helper methods and classes for lite notification support.
 */
public enum NotificationLite {
    COMPLETE;

    @Override
    public String toString() {
        return "NotificationLite.Complete";
    }

    /** Represents a error notification. */
    public static final class ErrorNotification implements Serializable {
        /** The wrapped Throwable. */
        public final Throwable error;

        public ErrorNotification(Throwable error) {
            this.error = error;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ErrorNotification) {
                ErrorNotification n = (ErrorNotification) obj;
                // Two error notifications are equal when their wrapped throwables are equal by
                // ObjectsUtil.areEqual.
                return ObjectsUtil.areEqual(error, n.error);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return error.hashCode();
        }

        @Override
        public String toString() {
            return "NotificationLite.Error[" + error + "]";
        }
    }

    /**
     * Create an error notification holder object.
     *
     * @param t the Throwable to hold
     * @return the error notification object
     */
    public static Object createError(Throwable t) {
        return new ErrorNotification(t);
    }

    public static Object complete() {
        return COMPLETE;
    }

    public static Object wrapValue(Object value) {
        return value;
    }

    public static boolean dispatchValue(Object o, Observer2 observer) {
        Object v = o;

        // An identity check suffices because COMPLETE is the single instance of this enum.
        if (v == COMPLETE) {
            observer.onComplete();
            return true;
        } else
        if (v instanceof ErrorNotification) {
            Throwable t = ((ErrorNotification)o).error;
            observer.onError(t);
            return true;
        }

        observer.onNext(v);
        // False tells the caller the sequence has not terminated.
        return false;
    }

    /**
     * Same decoding and return values as dispatchValue.
     */
    public static boolean dispatch(Object o, Observer2 observer) {
        Object v = o;

        if (v == COMPLETE) {
            observer.onComplete();
            return true;
        } else
        if (v instanceof ErrorNotification) {
            Throwable t = ((ErrorNotification)o).error;
            observer.onError(t);
            return true;
        }

        observer.onNext(v);
        return false;
    }
}
