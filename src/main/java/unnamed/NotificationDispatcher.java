/*
 * Static entry points for a notification. Each first calls getClass() on every argument, so a null
 * notification or Context fails at once with NullPointerException.
 */
package unnamed;

import android.content.Context;

public abstract class NotificationDispatcher {

    public static final void handleNotification(final Notifications notification) {
        notification.getClass();
        ((Notifications.Handler) null).process(notification);
    }

    public static final void handleNotificationWithContext(final Notifications notification, final Context context) {
        notification.getClass();
        context.getClass();
        ((Notifications.Handler) null).processWithContext(notification, context);
    }
}
