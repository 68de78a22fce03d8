/*
 * Wraps Firestore reads, writes, transactions and batches so that each call first adds its
 * document count to a per-operation total in the shared usage map, then performs the call.
 * Counting happens when the call is made, not when its Task completes, so failed operations are
 * counted too. The totals live for the whole process and are logged on each update.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Firestore reads and writes under an operation name; the documents each operation reads or
 * writes are counted per name.
 */
public final class FirestoreOps {
    /**
     * Keyed by operation name. A concurrent map with AtomicLong values lets listeners and tasks on
     * different threads add to the same total.
     */
    public static final Map<String, AtomicLong> usage = new ConcurrentHashMap<>();

    public static void count(Context context, String operation, long documents) {
        // computeIfAbsent creates the counter at most once per name, and addAndGet returns the
        // running total. For example, adding 3 and then 2 under one name logs totals 3 and 5.
        long total = usage.computeIfAbsent(operation, k -> new AtomicLong()).addAndGet(documents);
        DebugLogger.debug("PodcastGuru", "firestore " + operation + ": " + documents + " (total " + total + ")");
    }

    /**
     * The caller supplies the document count to record. A read failure comes back as an unchecked
     * IllegalStateException naming the path, which lets the transaction function fail without
     * declaring the checked exception.
     */
    public static DocumentSnapshot transactionGet(Context context, Transaction transaction, DocumentReference ref,
                                                  String operation, long documents) {
        count(context, operation, documents);
        try {
            return transaction.get(ref);
        } catch (FirebaseFirestoreException e) {
            throw new IllegalStateException("Can't read " + ref.getPath(), e);
        }
    }

    public static void transactionUpdate(Context context, Transaction transaction, DocumentReference ref,
                                         String operation, Map<String, Object> fields) {
        count(context, operation, 1);
        transaction.update(ref, fields);
    }

    /**
     * Single-field form; it wraps the pair in a one-entry map and counts one document through the
     * map overload.
     */
    public static void transactionUpdate(Context context, Transaction transaction, DocumentReference ref,
                                         String operation, String field, Object value) {
        transactionUpdate(context, transaction, ref, operation, Collections.singletonMap(field, value));
    }

    public static void batchDelete(Context context, String operation, WriteBatch batch, DocumentReference ref) {
        count(context, operation, 1);
        batch.delete(ref);
    }

    public static void transactionSet(Context context, Transaction transaction, String operation,
                                      DocumentReference ref, Map<String, Object> fields) {
        count(context, operation, 1);
        transaction.set(ref, fields);
    }

    /**
     * The SetOptions decide whether the fields merge with or replace the document; the overload
     * below sets without options.
     */
    public static Task<Void> save(Context context, DocumentReference ref, String operation, Map<String, Object> fields, SetOptions options) {
        count(context, operation, 1);
        return ref.set(fields, options);
    }

    public static Task<Void> save(Context context, DocumentReference ref, String operation, Map<String, Object> fields) {
        count(context, operation, 1);
        return ref.set(fields);
    }

    public static Task<Void> deleteDocument(Context context, String operation, DocumentReference ref) {
        count(context, operation, 1);
        return ref.delete();
    }

    public static Task<DocumentSnapshot> getDocument(Context context, String operation, DocumentReference ref) {
        count(context, operation, 1);
        return ref.get();
    }

    public static Task<Void> updateField(Context context, DocumentReference ref, String operation, String field, Object value) {
        count(context, operation, 1);
        return ref.update(Collections.singletonMap(field, value));
    }

    /**
     * The caller passes how many documents the batch holds, because the batch is counted as a
     * whole.
     */
    public static Task<Void> commitBatch(Context context, String operation, WriteBatch batch, int documents) {
        count(context, operation, documents);
        return batch.commit();
    }
}
