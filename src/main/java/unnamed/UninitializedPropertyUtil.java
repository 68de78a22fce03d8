/*
 * Creates, but does not throw, an InspectionCompanion.UninitializedPropertyMapException for the
 * caller to throw.
 */
package unnamed;

import android.view.inspector.InspectionCompanion;

public abstract class UninitializedPropertyUtil {

    public static InspectionCompanion.UninitializedPropertyMapException createUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
