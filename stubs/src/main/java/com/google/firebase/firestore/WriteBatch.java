// Stand-in for Firestore's WriteBatch: writes to the in-memory store applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queues copied writes and applies them together on commit, returning an already finished Task;
 * unlike Firestore, the batch stays usable after commit and keeps its earlier writes.
 */
public class WriteBatch {
    private final FirebaseFirestore firestore;
    final List<Object[]> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference document, Object data) {
        writes.add(new Object[]{"set", document.path, FirebaseFirestore.copyValue(data)});
        return this;
    }

    public WriteBatch set(DocumentReference document, Object data, SetOptions options) {
        writes.add(new Object[]{"merge", document.path, FirebaseFirestore.copyValue(data)});
        return this;
    }

    public WriteBatch update(DocumentReference document, Map<String, Object> data) {
        writes.add(new Object[]{"update", document.path, FirebaseFirestore.copyValue(data)});
        return this;
    }

    public WriteBatch delete(DocumentReference document) {
        writes.add(new Object[]{"delete", document.path, null});
        return this;
    }

    public Task<Void> commit() {
        try {
            firestore.apply(writes);
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }
}
