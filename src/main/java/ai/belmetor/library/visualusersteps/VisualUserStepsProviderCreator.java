package ai.belmetor.library.visualusersteps;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Keeps the repro steps of one capturing run in memory, oldest first; past the limit the oldest
 * step is dropped. Steps are stored on the given executor, one at a time in the order added.
 */
public final class VisualUserStepsProviderCreator implements ReproStepsCaptor {
    /** Steps kept at most, the latest ones. */
    private static final int STEPS_LIMIT = 100;

    private final Executor executor;
    private final ArrayDeque<VisualUserStep> steps = new ArrayDeque<>();

    public VisualUserStepsProviderCreator(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void addVisualUserStep(String screenshotName, String label, String title, String text) {
        final long timestamp = System.currentTimeMillis();
        executor.execute(() -> {
            synchronized (steps) {
                if (steps.size() >= STEPS_LIMIT) {
                    steps.pollFirst();
                }
                steps.addLast(new VisualUserStep(timestamp, screenshotName, label, title, text));
            }
        });
    }

    /** A copy of the steps stored so far. */
    public List<VisualUserStep> fetch() {
        synchronized (steps) {
            return new ArrayList<>(steps);
        }
    }
}
