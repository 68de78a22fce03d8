/*
 * ScopedJob over a JobContext whose isFatal answers false for every error.
 */
package unnamed;

public final class NonFatalFilter extends ScopedJob {
    public NonFatalFilter(JobContext original) {
        super(original);
    }

    @Override // unnamed.ScopedJob
    public boolean isFatal(Throwable error) {
        return false;
    }
}
