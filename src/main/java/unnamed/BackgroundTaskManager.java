/*
 * Tracks keyed background tasks and, while any are registered, checks them every 500 ms to drop
 * finished or cancelled ones and log those running over 30 seconds. Within this class, every
 * change to the task map runs on one single-thread executor. addTask and setTaskState queue their
 * work there, and the Handler only delays the check, whose body is handed back to the executor.
 * addTask starts the check loop when it is idle, and the loop stops itself once the map is empty,
 * so a later addTask restarts it.
 */
package unnamed;

import android.os.Handler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// registers background tasks and periodically logs the ones running for more than 30 seconds
public class BackgroundTaskManager {

    public static BackgroundTaskManager instance;

    public enum TaskState {
        RUNNING, FINISHED, CANCELLED
    }

    /**
     * The Handler only supplies the 500 ms delays; the single-thread executor runs the task-map
     * work of this class in submission order, which is what lets the plain HashMap below go
     * unsynchronized.
     */
    public final Handler handler = new Handler();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Map<String, TaskInfo> tasks;
    /**
     * Built once in the constructor, so each reschedule posts the same Runnable object wrapping
     * checkRunnable().
     */
    public final Runnable checkRunnable;
    public final NumberFormat numberFormat;
    /**
     * True from the moment addTask schedules a check until a check finds the map empty; it keeps
     * addTask from starting a second polling chain.
     */
    public boolean running;

    /**
     * description comes from the callbacks' toString(), startTime is set on add, and endTime stays
     * 0 until the first switch to FINISHED.
     */
    public static class TaskInfo {
        public String description;
        public TaskState state;
        public long startTime;
        public long endTime;
    }

    // singleton pattern
    public BackgroundTaskManager() {
        tasks = new HashMap<>();
        checkRunnable = this::checkRunnable;
        running = false;
        numberFormat = NumberFormat.getIntegerInstance();
    }

    // Gets the instance of the BackgroundTaskManager
    public synchronized static BackgroundTaskManager getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskManager();
        }
        return instance;
    }

    public static void startTask(String taskKey, Callbacks callbacks) {
        getInstance().addTask(taskKey, callbacks);
    }

    public static void updateTaskState(String taskKey, TaskState state) {
        getInstance().setTaskState(taskKey, state);
    }

    private void checkRunnable() {
        // The delayed post only times the check; its body moves to the executor so it never
        // touches the map at the same time as addTask or setTaskState.
        executor.execute(this::checkRunnableExecute);
    }

    private void checkRunnableExecute() {
        removeDoneTasks();
        logSlowTasks();

        // Ending the chain here with running false means the next addTask posts a fresh check;
        // otherwise the check repeats every 500 ms.
        if (tasks.isEmpty()) {
            running = false;
        } else {
            handler.postDelayed(checkRunnable, 500);
        }
    }

    public final void addTask(String taskKey, Callbacks callbacks) {
        executor.execute(() -> {
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.description = callbacks.toString();
            taskInfo.state = TaskState.RUNNING;
            taskInfo.startTime = System.currentTimeMillis();
            taskInfo.endTime = 0;

            // Finished and cancelled entries are purged on every add as well as on every check.
            removeDoneTasks();

            // replaces any existing task with the same key
            tasks.put(taskKey, taskInfo);

            // Only the first add after an idle period posts a check; later adds join the running
            // chain.
            if (!running) {
                running = true;
                handler.postDelayed(checkRunnable, 500);
            }
        });
    }

    public final void removeDoneTasks() {
        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its keySet would throw ConcurrentModificationException.
        List<String> doneTasks = new ArrayList<>();
        for (String key : tasks.keySet()) {
            TaskInfo info = tasks.get(key);
            if (info == null) {
                // shouldn't happen:
                doneTasks.add(key);
            } else if (info.state == TaskState.FINISHED || info.state == TaskState.CANCELLED) {
                doneTasks.add(key);
            }
        }

        for (String doneTask : doneTasks) {
            tasks.remove(doneTask);
        }
    }

    public final void setTaskState(String taskKey, TaskState state) {
        executor.execute(() -> {
            // Keys never added, or already purged after finishing or being cancelled, are ignored
            // silently.
            if (!tasks.containsKey(taskKey)) {
                return;
            }
            TaskInfo info = tasks.get(taskKey);
            if (info == null) {
                DebugLogger.warn("BackgroundTaskManager", "Couldn't find task for: " + taskKey);
                return;
            }

            // Only the first transition into FINISHED stamps endTime; a repeated FINISHED keeps
            // the earlier time.
            if (info.state != TaskState.FINISHED && state == TaskState.FINISHED) {
                info.endTime = System.currentTimeMillis();
            }
            info.state = state;
        });
    }

    public final void logSlowTasks() {
        for (String taskId : tasks.keySet()) {
            TaskInfo managedTask = tasks.get(taskId);
            if (managedTask == null) {
                // this really shouldn't happen, and if it does it should be fixed
                DebugLogger.error("BackgroundTaskManager", "BackgroundTaskManager - asyncOperationMap inconsistency: no managedTask for key=" + taskId);
                continue;
            }
            if (managedTask.state == TaskState.RUNNING) {
                long slowInMills = System.currentTimeMillis() - managedTask.startTime;

                // Strictly over 30,000 ms. A task started at t=0 and checked at t=30,500 is logged
                // as 30,500 millis, grouped by the default locale's integer format. One checked at
                // exactly t=30,000 is not logged.
                if (slowInMills > 30*1000) {
                    DebugLogger.debug("BackgroundTaskManager", "WARNING slow task: " + taskId
                            + " at " + numberFormat.format(slowInMills) + " millis at: " + managedTask.description);
                }
            }
        }
    }
}
