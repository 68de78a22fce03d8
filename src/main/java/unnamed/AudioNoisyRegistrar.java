/*
 * Registers a broadcast receiver for the audio-becoming-noisy intent and forwards each such
 * broadcast to a listener. Register and unregister calls are posted through a dispatcher for the
 * application looper, while delivery is posted through a second dispatcher for the listener
 * looper; both come from clock.b. The isRegistered flag changes at once on the calling thread, and
 * the receiver reads it again before notifying, so a broadcast that arrives after
 * setEnabled(false) is dropped even if the unregister task has not run yet.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;

public final class AudioNoisyRegistrar {

    public final Context appContext;
    public final o33 dispatcher;
    public final NoisyReceiver receiver;
    public boolean isRegistered;

    public interface NoisyListener {
        void onAudioBecomingNoisy();
    }

    public AudioNoisyRegistrar(
            Context context,
            Looper applicationLooper,
            Looper listenerLooper,
            NoisyListener listener,
            ke0 clock
    ) {
        this.appContext = context.getApplicationContext();
        this.dispatcher = clock.b(applicationLooper, null);
        this.receiver = new NoisyReceiver(clock.b(listenerLooper, null), listener);
    }

    public void setEnabled(boolean enabled) {
        // A call with the current state does nothing, so every register stays paired with exactly
        // one unregister.
        if (enabled == isRegistered) return;

        if (enabled) {
            dispatcher.j(() -> appContext.registerReceiver(
                    receiver,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)));
            isRegistered = true;
        } else {
            dispatcher.j(() -> appContext.unregisterReceiver(receiver));
            isRegistered = false;
        }
    }

    public final class NoisyReceiver extends BroadcastReceiver {

        public final o33 dispatcher;
        public final NoisyListener listener;

        public NoisyReceiver(o33 dispatcher, NoisyListener listener) {
            this.dispatcher = dispatcher;
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                dispatcher.j(this::notifyNoisy);
            }
        }

        public final void notifyNoisy() {
            if (isRegistered) {
                listener.onAudioBecomingNoisy();
            }
        }
    }
}
