/*
 * Binder interface for sending a notification across processes. Stub.asInterface returns the local
 * object when the binder lives in this process and implements the interface. Otherwise it wraps
 * the binder in Proxy2, which writes the arguments into a Parcel and sends them as transaction
 * code 1. The receiving side must check the same descriptor token that Proxy2 writes first.
 */
package unnamed;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    /**
     * Replacing each '$' with '.' gives "android.support.v4.app.INotificationSideChannel".
     */
    public static final String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    public abstract void sendNotification(String packageName,
                                          int noteId,
                                          String tag,
                                          Notification notification)
            throws RemoteException;

    public abstract static class Stub extends Binder implements NotificationSideChannel {
        public static NotificationSideChannel asInterface(IBinder paramIBinder) {

            // A null binder gives null, not a proxy.
            if (paramIBinder == null) {
                return null;
            }
            IInterface iInterface = paramIBinder.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
            if (iInterface != null) {
                if (iInterface instanceof NotificationSideChannel) {
                    return (NotificationSideChannel) iInterface;
                }
            }

            // Remote binders, and local ones whose object is not this interface, are wrapped in a
            // proxy.
            return new NotificationSideChannel.Stub.Proxy2(paramIBinder);
        }

        public static class Proxy2 implements NotificationSideChannel {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void sendNotification(String packageName, int id, String tag, Notification notification) throws RemoteException {

                Parcel localParcel = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
                    localParcel.writeString(packageName);
                    localParcel.writeInt(id);
                    localParcel.writeString(tag);
                    // writeTypedObject writes a presence marker before the object, so a null
                    // notification can be sent.
                    localParcel.writeTypedObject(notification, 0);
                    // Flag 1 is IBinder.FLAG_ONEWAY: no reply parcel is passed, and the call does
                    // not wait for the other side.
                    remote.transact(1, localParcel, null, 1);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    localParcel.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
