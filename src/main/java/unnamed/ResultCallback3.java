/*
 * Callback reporting whether the task identified by taskId succeeded.
 */
package unnamed;

public interface ResultCallback3 {
    void onResult(TaskId taskId, boolean isSuccessful);
}
