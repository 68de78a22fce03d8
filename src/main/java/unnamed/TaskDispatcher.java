/*
 * Abstract runner offering execute and post for Runnable tasks, plus an idle check.
 */
package unnamed;

public abstract class TaskDispatcher {
    public abstract void execute(Runnable runnable);

    public abstract boolean isIdle();

    public abstract void post(Runnable runnable);
}
