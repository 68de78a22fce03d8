/*
 * Declares a Binder interface whose descriptor is the dotted
 * android.support.customtabs.ICustomTabsService name, together with an abstract stub that unpacks
 * incoming transactions and calls the matching interface method. Each transaction code maps to one
 * method, and its arguments are read from the data Parcel in a fixed order. Each call writes
 * writeNoException to the reply, followed by a result if the method returns one. The sender and
 * the stub must agree on the code numbers and the argument order, because reading depends only on
 * position. For calls from another process, Binder runs onTransact on its thread pool.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface w83 extends IInterface {
    /**
     * The '$' characters are replaced at class initialization. The dotted result is used both to
     * attach the stub and to check each caller's interface token.
     */
    String i = "android$support$customtabs$ICustomTabsService".replace('$', '.');

    /**
     * Called for transaction code 12, with arguments read in the order callback binder, Uri, int,
     * Bundle.
     */
    boolean C0(v83 callback, Uri uri, int value, Bundle extras);

    boolean F(v83 callback, Bundle extras);

    boolean G0(v83 callback, Uri uri);

    boolean I0(v83 callback, Uri uri, Bundle extras, List bundles);

    boolean K0(v83 callback, Bundle extras);

    boolean S(y73 callback, Bundle extras);

    /**
     * Called for code 9, with the int read before the Uri; this is the reverse of C0's order, so
     * the sender must match it.
     */
    boolean T(v83 callback, int value, Uri uri, Bundle extras);

    void Y(v83 callback, Uri uri, Bundle extras);

    void a0(v83 callback, List uris, Bundle extras);

    boolean b0(v83 callback, Bundle extras);

    /**
     * Its value is returned for transaction code 16777215.
     */
    int c();

    boolean e0(v83 callback, Uri uri, Bundle extras);

    int i0(v83 callback, String text, Bundle extras);

    boolean w0(long value);

    boolean x(v83 callback);

    boolean x0(v83 callback, IBinder binder, Bundle extras);

    Bundle z(String name, Bundle extras);

    abstract class a extends Binder implements w83 {
        public a() {
            // Attaching the interface makes queryLocalInterface with this descriptor return this
            // object directly for callers in the same process.
            attachInterface(this, w83.i);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = w83.i;
            // Every code from 1 to 16777215 first checks the caller's interface token, and
            // enforceInterface throws SecurityException on a mismatch. Code 1598968902 lies
            // outside that range, so it is answered without the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(descriptor);
            }
            if (code == 1598968902) {
                // The reply to this code is the descriptor string alone, with no writeNoException
                // before it.
                reply.writeString(descriptor);
                return true;
            } else if (code == 16777215) {
                reply.writeNoException();
                reply.writeInt(c());
                return true;
            } else {
                boolean result;
                switch (code) {
                    case 2:
                        result = w0(data.readLong());
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 3:
                        // Each callback binder is passed through v83.a.X0 before it reaches the
                        // method; code 18 uses y73.a.X0 instead.
                        result = x(v83.a.X0(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 4:
                        v83 callback = v83.a.X0(data.readStrongBinder());
                        // readTypedObject reads a presence flag first and returns null when the
                        // sender wrote none, so these methods can receive null Uri or Bundle
                        // arguments.
                        Uri uri = (Uri) data.readTypedObject(Uri.CREATOR);
                        Bundle extras = (Bundle) data.readTypedObject(Bundle.CREATOR);
                        // The list of Bundles is null when the sender wrote a negative length.
                        List bundles = data.createTypedArrayList(Bundle.CREATOR);
                        result = I0(callback, uri, extras, bundles);
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 5:
                        Bundle commandResult = z(data.readString(), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        // A null result is written as a single 0 marker, and otherwise as a 1
                        // followed by the Bundle.
                        reply.writeTypedObject(commandResult, 1);
                        return true;
                    case 6:
                        result = b0(v83.a.X0(data.readStrongBinder()), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 7:
                        result = G0(v83.a.X0(data.readStrongBinder()), (Uri) data.readTypedObject(Uri.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 8:
                        int messageResult = i0(v83.a.X0(data.readStrongBinder()), data.readString(), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(messageResult);
                        return true;
                    case 9:
                        result = T(v83.a.X0(data.readStrongBinder()), data.readInt(), (Uri) data.readTypedObject(Uri.CREATOR), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 10:
                        result = F(v83.a.X0(data.readStrongBinder()), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 11:
                        result = e0(v83.a.X0(data.readStrongBinder()), (Uri) data.readTypedObject(Uri.CREATOR), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 12:
                        result = C0(v83.a.X0(data.readStrongBinder()), (Uri) data.readTypedObject(Uri.CREATOR), data.readInt(), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 13:
                        result = K0(v83.a.X0(data.readStrongBinder()), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 14:
                        result = x0(v83.a.X0(data.readStrongBinder()), data.readStrongBinder(), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(result ? 1 : 0);
                        return true;
                    case 15:
                        // Codes 15 and 16 call void methods, so the reply holds only the
                        // no-exception header.
                        Y(v83.a.X0(data.readStrongBinder()), (Uri) data.readTypedObject(Uri.CREATOR), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        return true;
                    case 16:
                        a0(v83.a.X0(data.readStrongBinder()), data.createTypedArrayList(Uri.CREATOR), (Bundle) data.readTypedObject(Bundle.CREATOR));
                        reply.writeNoException();
                        return true;
                    default:
                        // Code 17 has no case, and both it and every other unlisted code go to
                        // Binder.onTransact, which returns false for codes it does not know.
                        switch (code) {
                            case 18:
                                result = S(y73.a.X0(data.readStrongBinder()), (Bundle) data.readTypedObject(Bundle.CREATOR));
                                reply.writeNoException();
                                reply.writeInt(result ? 1 : 0);
                                return true;
                            default:
                                return super.onTransact(code, data, reply, flags);
                        }
                }
            }
        }
    }
}
