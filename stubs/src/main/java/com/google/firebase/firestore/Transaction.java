// Stand-in for Firestore's Transaction: reads and writes of the in-memory store done under the store's lock.
package com.google.firebase.firestore;

import java.util.Map;

/**
 * Queues a transaction's writes in a WriteBatch and serves reads straight from the store, refusing
 * any read once a write is queued.
 */
public class Transaction {
    final WriteBatch batch;
    private final FirebaseFirestore firestore;

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
        this.batch = new WriteBatch(firestore);
    }

    public DocumentSnapshot get(DocumentReference document) throws FirebaseFirestoreException {
        if (!batch.writes.isEmpty()) {
            throw new FirebaseFirestoreException("Every read must come before any write in a transaction", FirebaseFirestoreException.Code.INVALID_ARGUMENT);
        }
        return firestore.read(document);
    }

    public Transaction set(DocumentReference document, Object data) {
        batch.set(document, data);
        return this;
    }

    public Transaction set(DocumentReference document, Object data, SetOptions options) {
        batch.set(document, data, options);
        return this;
    }

    public Transaction update(DocumentReference document, Map<String, Object> data) {
        batch.update(document, data);
        return this;
    }

    public Transaction delete(DocumentReference document) {
        batch.delete(document);
        return this;
    }
}
