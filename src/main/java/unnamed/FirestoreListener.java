/*
 * Wraps a Firestore snapshot listener so that every delivered snapshot is counted under the
 * operation name through FirestoreOps.count before the subclass's onSnapshot runs. A query
 * snapshot counts its document changes, and any other value counts as one document.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

/** A snapshot listener whose delivered documents are counted under its operation name (FirestoreOps). */
public abstract class FirestoreListener<T> implements EventListener<T> {
    public final Context context;
    public final String operation;

    public FirestoreListener(Context context, String operation) {
        this.context = context;
        this.operation = operation;
    }

    public abstract void onSnapshot(T value, FirebaseFirestoreException error);

    @Override
    public void onEvent(T value, FirebaseFirestoreException error) {
        // An error delivery with a null value counts nothing, but it is still passed on.
        if (value != null) {
            FirestoreOps.count(context, operation, value instanceof QuerySnapshot ? ((QuerySnapshot) value).getDocumentChanges().size() : 1);
        }
        onSnapshot(value, error);
    }
}
