/*
 * Contract for saving state into a Parcelable and restoring it from one.
 */
package unnamed;

import android.os.Parcelable;

public interface ParcelableStateHolder {

    Parcelable saveState();

    void restoreState(Parcelable state);
}
