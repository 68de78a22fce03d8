/*
 * Registers itself for screen-off broadcasts on the first register call and keeps only the latest
 * task. The fired flag makes later broadcasts do nothing until reset clears it.
 */
package ai.belmetor.library.tracking;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Listens for the screen going off and runs the registered task once until reset. */
public final class ScreenOffEventSource extends BroadcastReceiver implements ScreenOffTracker {
    private final Application application;
    private BackgroundTask task;
    private boolean fired;

    public ScreenOffEventSource(Application application) {
        this.application = application;
    }

    @Override
    public synchronized void register(BackgroundTask task) {
        // Registers only while no task is held, so replacing a task never registers the receiver
        // twice.
        if (this.task == null) {
            application.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        this.task = task;
    }

    @Override
    public synchronized void reset() {
        fired = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundTask toRun;
        synchronized (this) {
            if (fired || task == null) {
                return;
            }
            fired = true;
            toRun = task;
        }
        // Runs outside the lock, so a long task does not block register or reset.
        toRun.run();
    }
}
