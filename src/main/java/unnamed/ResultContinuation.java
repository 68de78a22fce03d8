package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * A result arrives either as a value through resumeWith or as a ResumeError through
 * resumeWithException.
 */
public interface ResultContinuation {

    public void resumeWith(Object result);

    public void resumeWithException(ResumeError error);

    public CoroutineContext getContext();
}
