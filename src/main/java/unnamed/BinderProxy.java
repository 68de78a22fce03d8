/*
 * Wraps the RemoteService that the generated Stub gets from a raw IBinder, and exposes it as a
 * BinderInterface held in a public field.
 */
package unnamed;

import android.os.IBinder;

public final class BinderProxy implements BinderInterface {

    public final RemoteService service;


    public BinderProxy(RemoteService service) {
        this.service = service;
    }

    public static BinderProxy asInterface(IBinder obj) {
        RemoteService tmp = RemoteService.Stub.asInterface(obj);
        return new BinderProxy(tmp);
    }
}
