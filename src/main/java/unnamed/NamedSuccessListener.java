package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;

/** A success listener for a Firestore read whose documents are counted under its operation name (FirestoreOps). */
public abstract class NamedSuccessListener<T> implements OnSuccessListener<T> {
    public final Context context;
    public final String operation;

    public NamedSuccessListener(Context context, String operation) {
        this.context = context;
        this.operation = operation;
    }

    public abstract void onResult(T result);

    @Override
    public void onSuccess(T result) {
        FirestoreOps.count(context, operation, result instanceof QuerySnapshot ? ((QuerySnapshot) result).size() : 1);
        onResult(result);
    }
}
