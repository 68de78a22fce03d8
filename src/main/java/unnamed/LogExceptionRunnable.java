package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogExceptionRunnable implements Runnable {
    public static final Logger logger = Logger.getLogger(LogExceptionRunnable.class.getName());

    public final Runnable task;

    public LogExceptionRunnable(Runnable task) {
        // A null task fails here with NullPointerException, at construction rather than in run.
        this.task = (Runnable) Preconditions.checkNotNull(task, "task");
    }

    @Override
    public void run() {
        try {
            this.task.run();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception while executing runnable " + this.task, t);
            Throwables.throwIfUnchecked(t);
            MediaLogger.log(t);
        }
    }

    @Override
    public String toString() {
        return "LogExceptionRunnable(" + this.task + ")";
    }
}
