/*
 * Stores a qt8 state in a Bundle and reads it back. putState wraps the state in a ParcelImpl and
 * puts it under key "a" of a new nested Bundle, which is stored at the caller's key. readState
 * undoes those steps. A null state is not stored, and reading gives null for a missing entry or
 * any RuntimeException.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public abstract class ParcelableStateUtils {
  public static qt8 unwrap(Parcelable wrapper) {
    if (wrapper instanceof ParcelImpl) {
      return ((ParcelImpl) wrapper).getVersionedParcel();
    } else {
      FailureUtilsKt.fail("Invalid parcel");
      return null;
    }
  }

  public static qt8 readState(Bundle bundle, String key) {
    try {
      Bundle p =
          (Bundle)
              (Parcelable) bundle.getParcelable(key);
      if (p == null) {
        return null;
      }

      // The nested Bundle gets this class's loader before its "a" entry is read, so the ParcelImpl
      // can be unparcelled.
      p.setClassLoader(ParcelableStateUtils.class.getClassLoader());
      Parcelable inner = (Parcelable) p.getParcelable("a");
      return unwrap(inner);
    } catch (RuntimeException e) {
      return null;
    }
  }

  public static void putState(Bundle bundle, String key, qt8 state) {
    if (state == null) {
      return;
    }

    Bundle p = new Bundle();
    p.putParcelable("a", wrap(state));
    bundle.putParcelable(key, p);
  }

  public static Parcelable wrap(qt8 state) {
    return new ParcelImpl(state);
  }
}
