package unnamed;

import android.app.Activity;

// Functional interface for a function that consumes an activity
public interface ActivityConsumer {

    /**
     * Receives one activity; each implementation decides what to do with it.
     */
    void accept(Activity activity);
}
