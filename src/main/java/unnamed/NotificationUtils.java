/*
 * Returns the manager's currently active status bar notifications, typed as a Parcelable array
 * through array covariance.
 */
package unnamed;

import android.app.NotificationManager;
import android.os.Parcelable;

public abstract class NotificationUtils {
   public static Parcelable[] getActiveNotificationsArray(NotificationManager manager) {
      android.service.notification.StatusBarNotification[] notifications = manager.getActiveNotifications();
      return notifications;
   }
}
