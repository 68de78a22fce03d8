/*
 * Turns a GrpcContext's cancellation into a Status2, or returns null while the context is not
 * cancelled.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeoutException;

public abstract class ContextStatus {
    public static Status2 statusFromContext(GrpcContext context) {
        Preconditions.checkNotNull(context, "context must not be null");
        if (!context.isCancelled()) {
            return null;
        }
        Throwable cause = context.cancellationCause();
        if (cause == null) {
            return Status2.CANCELLED.withDescription("io.grpc.Context was cancelled without error");
        }
        // A TimeoutException becomes DEADLINE_EXCEEDED, keeping its message and the exception
        // itself as the cause.
        if (cause instanceof TimeoutException) {
            return Status2.DEADLINE_EXCEEDED.withDescription(cause.getMessage()).withCause(cause);
        }
        Status2 status = Status2.fromThrowable(cause);
        // If fromThrowable can only give UNKNOWN wrapping this same cause, CANCELLED is reported
        // instead; any other derived status keeps its code.
        if (Status2.Code.UNKNOWN.equals(status.getCode()) && status.getCause() == cause) {
            return Status2.CANCELLED.withDescription("Context cancelled").withCause(cause);
        }
        return status.withCause(cause);
    }
}
