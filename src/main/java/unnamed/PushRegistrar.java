/*
 * Keeps this device subscribed to one FCM topic derived from the signed-in email, and records that
 * topic in private preferences so a repeat call with the same account does nothing. register
 * unsubscribes from the stored topic before subscribing to the new one. It stores the new topic
 * only after the subscription reports success.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers this device for the pushes addressed to the signed-in account: the device joins the
 * account's FCM topic once per account, and leaves the previous account's topic when it changes.
 */
public class PushRegistrar {

    public static final String KEY_REGISTERED_TOPIC = "registered_topic";

    public static PushRegistrar instance;

    public final SharedPreferences prefs;

    public static synchronized PushRegistrar getInstance(Context context) {
        if (instance == null) {
            instance = new PushRegistrar(context);
        }
        return instance;
    }

    public PushRegistrar(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push_registrar", Context.MODE_PRIVATE);
    }

    public static String topicFor(String email) {
        return "user_" + email.trim().toLowerCase().replaceAll("[^a-z0-9_.~-]", "_");
    }

    public void register(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        String topic = topicFor(email);
        String previous = prefs.getString(KEY_REGISTERED_TOPIC, null);
        if (topic.equals(previous)) {
            return;
        }
        if (previous != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(previous);
            // Clearing the stored topic here means a failed subscription below leaves nothing
            // recorded, so the next call tries again.
            prefs.edit().remove(KEY_REGISTERED_TOPIC).apply();
        }
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                prefs.edit().putString(KEY_REGISTERED_TOPIC, topic).apply();
            } else {
                DebugLogger.error("PodcastGuru", "Push registration failed", task.getException());
            }
        });
    }
}
