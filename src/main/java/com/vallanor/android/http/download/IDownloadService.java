/*
 * Lets a client drive a download service in another process: enqueueing and cancelling jobs,
 * reading job names and status, registering DownloadStateListener callbacks and shutting the
 * service down. The client converts the service's IBinder with DownloadServiceStub.asInterface and
 * calls DownloadServiceProxy, which marshals arguments into a Parcel under a fixed transaction
 * code. The service side extends DownloadServiceStub, whose onTransact unmarshals them, calls the
 * implementation and writes any result into the reply. Listeners travel as binders, so the service
 * can later call back into the client through DownloadStateListener's proxy; codes and argument
 * order must match between proxy and stub.
 */
package com.vallanor.android.http.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
    boolean enqueue(DownloadJob job) throws RemoteException;

    void registerListener(DownloadStateListener listener) throws RemoteException;

    void unregisterListener(DownloadStateListener listener) throws RemoteException;

    int getJobStatus(String jobName) throws RemoteException;

    void cancelJob(String jobName) throws RemoteException;

    String[] getJobNames() throws RemoteException;

    void shutdown() throws RemoteException;


    /**
     * Base for the service implementation; it is itself the Binder the service hands out, and
     * onTransact is where every remote call enters.
     */
    abstract class DownloadServiceStub extends Binder implements IDownloadService {
        public DownloadServiceStub() {
            // The descriptor is this interface's full name. Every proxy token,
            // enforceInterface check and descriptor reply below must use exactly this string.
            this.attachInterface(this, "com.vallanor.android.http.download.IDownloadService");
        }

        /**
         * Yields null for a null binder, the implementation itself when it lives in this process,
         * and otherwise a new DownloadServiceProxy over the binder.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.vallanor.android.http.download.IDownloadService");
                return (IDownloadService)(iin != null && iin instanceof IDownloadService?(IDownloadService)iin:new DownloadServiceProxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must begin with the interface token the proxy writes;
            // enforceInterface throws if it is missing or names another interface.
            if(code >= 1 && code <= 16777215) {
                data.enforceInterface("com.vallanor.android.http.download.IDownloadService");
            }

            // Code 1598968902 is answered with the descriptor alone and never reaches the switch.
            if(code == 1598968902) {
                reply.writeString("com.vallanor.android.http.download.IDownloadService");
                return true;
            } else {
                switch(code) {
                    // Codes map as 1 registerListener, 2 unregisterListener, 3 enqueue, 4
                    // shutdown, 5 cancelJob, 6 getJobNames, 7 getJobStatus, which is not the
                    // interface's declaration order; a new method needs a new code on both sides.
                    // The listener binder goes through asInterface, so a listener in another
                    // process arrives as a proxy, and a null binder arrives as null.
                    case 1:
                        this.registerListener(DownloadStateListener.DownloadStateListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 2:
                        // The proxy built here is a new object on each call, so it cannot be
                        // matched to the one passed at registration by identity; its asBinder
                        // value is what identifies the client's listener.
                        this.unregisterListener(DownloadStateListener.DownloadStateListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 3:
                        // The result crosses as an int, 1 for true and 0 for false, which the
                        // proxy turns back into a boolean with != 0.
                        boolean _result1 = this.enqueue((DownloadJob)DownloadServiceParcelHelper.readParcelable(data, DownloadJob.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(_result1?1:0);
                        return true;
                    case 4:
                        this.shutdown();
                        reply.writeNoException();
                        return true;
                    case 5:
                        this.cancelJob(data.readString());
                        reply.writeNoException();
                        return true;
                    case 6:
                        String[] _result = this.getJobNames();
                        reply.writeNoException();
                        // A null array is written as length -1, which createStringArray on the
                        // proxy side reads back as null; an empty array stays empty.
                        reply.writeStringArray(_result);
                        return true;
                    case 7:
                        // The status int is passed through unchanged; its meaning comes from the
                        // implementation.
                        int result = this.getJobStatus(data.readString());
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;

                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }


        /**
         * Client side: each method obtains two parcels, writes the token and arguments, makes a
         * blocking transact with flags 0, rethrows any remote exception through readException,
         * reads the result, and recycles both parcels in finally.
         */
        public static class DownloadServiceProxy implements IDownloadService {
            public IBinder remote;

            public DownloadServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void registerListener(DownloadStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.vallanor.android.http.download.IDownloadService");
                    // Sending the listener's binder is what lets the service later call
                    // onJobUpdated and onJobFinished back into this process.
                    data.writeStrongInterface(listener);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean enqueue(DownloadJob job) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                // Assigned only inside try; if transact or readException throws, the exception
                // leaves the method before the return is reached.
                boolean _result;
                try {
                    data.writeInterfaceToken("com.vallanor.android.http.download.IDownloadService");
                    DownloadServiceParcelHelper.writeParcelable(data, job, 0);
                    this.remote.transact(3, data, reply, 0);
                    // readException must come before reading the result, because the stub writes
                    // the exception header ahead of any return value.
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public int getJobStatus(String jobName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    data.writeInterfaceToken("com.vallanor.android.http.download.IDownloadService");
                    data.writeString(jobName);
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }


            @Override
            public void unregisterListener(DownloadStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.vallanor.android.http.download.IDownloadService");
                    data.writeStrongInterface(listener);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelJob(String jobName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.vallanor.android.http.download.IDownloadService");
                    data.writeString(jobName);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public String[] getJobNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String[] _result;
                try {
                    data.writeInterfaceToken("com.vallanor.android.http.download.IDownloadService");
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    _result = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return _result;
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.vallanor.android.http.download.IDownloadService");
                    // Like every other call this waits for the reply, so it returns only after the
                    // implementation's shutdown has returned.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }


            @Override
            public IBinder asBinder() {
                // Returns the remote binder this proxy wraps.
                return this.remote;
            }


        }
    }

    /**
     * Same presence-flag encoding as DownloadStateListener.ParcelHelper, an int 1 followed by the
     * object's fields or a lone int 0 for null; enqueue's proxy and stub both use it, so a null
     * job reaches the implementation as null.
     */
    abstract class DownloadServiceParcelHelper {
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeNullableParcelable(parcel, parcelable, flags);
        }

        public static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
            // A 0 flag returns null without invoking the creator.
            return parcel.readInt() != 0 ? (Object)creator.createFromParcel(parcel) : null;
        }

        public static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

}
