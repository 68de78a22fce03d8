/*
 * Carries download-job progress and completion reports from one process to another over binder. A
 * caller holding an IBinder turns it into a listener with DownloadStateListenerStub.asInterface,
 * which yields the local stub in the same process or a DownloadStateListenerProxy otherwise. The
 * proxy writes the interface token and a null-flagged job into a Parcel and sends code 1 for an
 * update or 2 for completion. The stub's onTransact checks the token, rebuilds the job with
 * ParcelHelper and dispatches to the concrete listener's method, so both sides must agree on these
 * codes and on the flag-then-payload layout.
 */
package com.vallanor.android.http.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface DownloadStateListener extends IInterface {
    void onJobFinished(DownloadJob job) throws RemoteException;
    void onJobUpdated(DownloadJob job) throws RemoteException;

    /**
     * Encodes an optional Parcelable as an int presence flag followed by its own fields, so a null
     * job crosses the binder as a single 0; reads and writes must pair up or every later value in
     * the parcel is misaligned.
     */
    abstract class ParcelHelper {
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeNullableParcelable(parcel, parcelable, flags);
        }

        /**
         * With a 0 flag the creator is never called and null comes back; any nonzero flag lets the
         * creator consume the fields that follow.
         */
        public static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * A job written here yields the int 1 then whatever writeToParcel emits; a null job yields
         * only the int 0, which readNullableParcelable maps back to null.
         */
        public static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Receiving side: a concrete listener extends this class and implements the two callbacks, and
     * incoming transactions reach them through onTransact.
     */
    abstract class DownloadStateListenerStub extends Binder implements
            DownloadStateListener {

        /**
         * Registering under the descriptor lets queryLocalInterface find this object, so callers
         * in the same process get it directly instead of a proxy.
         */
        public DownloadStateListenerStub() {
            this.attachInterface(this, "com.vallanor.android.http.download.DownloadStateListener");
        }

        /**
         * A non-local binder gets a new proxy on every call, so two calls with the same binder
         * return different wrapper objects.
         */
        public static DownloadStateListener asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }
            IInterface iface = obj.
                    queryLocalInterface("com.vallanor.android.http.download.DownloadStateListener");

            if(iface != null && iface instanceof DownloadStateListener) {
                return (DownloadStateListener) iface;
            }
            return new DownloadStateListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user transaction codes carry an interface token to check. System codes like the
            // descriptor query below do not.
            if(code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.vallanor.android.http.download.DownloadStateListener");
            }

            // IBinder.INTERFACE_TRANSACTION answers with the descriptor string instead of making a
            // call.
            if(code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.vallanor.android.http.download.DownloadStateListener");
                return true;
            } else {
                switch(code) {
                    case 1:
                        // Codes 1 and 2 must match those sent by the proxy's onJobUpdated and
                        // onJobFinished, and the job is null when the sender passed null;
                        // writeNoException then lets the proxy's readException return normally.
                        this.onJobUpdated((DownloadJob) ParcelHelper.readParcelable(data, DownloadJob.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 2:
                        this.onJobFinished((DownloadJob) ParcelHelper.readParcelable(data, DownloadJob.CREATOR));
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes not handled here go to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);

                }
            }
        }

        /**
         * Sending side: each call marshals its argument, blocks in transact until the remote
         * listener returns, and rethrows any exception the remote side wrote.
         */
        public static class DownloadStateListenerProxy implements DownloadStateListener {
            public IBinder remote;

            public DownloadStateListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onJobFinished(DownloadJob updatedStatus) throws RemoteException {
                // Parcels come from a pool and are released in finally, so they are returned even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token must come first because the stub's enforceInterface reads it
                    // before anything else; flags 0 makes this a two-way call that waits for the
                    // reply.
                    data.writeInterfaceToken("com.vallanor.android.http.download.DownloadStateListener");
                    ParcelHelper.writeParcelable(data, updatedStatus, 0);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onJobUpdated(DownloadJob updatedStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.vallanor.android.http.download.DownloadStateListener");
                    ParcelHelper.writeParcelable(data, updatedStatus, 0);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();

                }
            }

            /**
             * Returns the wrapped remote binder rather than the proxy, so passing this listener on
             * in another binder call sends the original remote object.
             */
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

}
