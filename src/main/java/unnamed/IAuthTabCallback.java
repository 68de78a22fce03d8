/*
 * Binder interface for auth tab callbacks. The Stub's asInterface returns a local implementation
 * when the binder holds one under DESCRIPTOR, and otherwise wraps the binder in a Proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAuthTabCallback extends IInterface {
  /**
   * Writing the descriptor with '$' and then replacing it with '.' yields the dotted interface
   * name at runtime.
   */
  String DESCRIPTOR = "android$support$customtabs$IAuthTabCallback".replace('$', '.');

  abstract class Stub extends Binder implements IAuthTabCallback {
    public static IAuthTabCallback asInterface(IBinder binder) {
      // A null binder gives null rather than a Proxy around nothing.
      if (binder == null) {
        return null;
      } else {
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        return (iInterface != null && iInterface instanceof IAuthTabCallback) ? (IAuthTabCallback) iInterface : new Proxy(binder);
      }
    }

    public static class Proxy implements IAuthTabCallback {

      public IBinder remote;
      public int cachedVersion = -1;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }
    }
  }
}
