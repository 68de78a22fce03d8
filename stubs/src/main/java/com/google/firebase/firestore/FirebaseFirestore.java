// Stand-in for Firestore's FirebaseFirestore: a working document store held in memory on this device.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps all documents in one path-keyed sorted map in memory; unlike Firestore there is no server,
 * offline cache or persistence, so the data is lost when the process ends.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Runs the function once under the store's lock; its writes apply only if it returns normally. */
    public synchronized <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        // The function runs on the caller's thread while holding the store's lock and is never
        // retried, whereas Firestore retries a transaction when it is contended.
        try {
            Transaction transaction = new Transaction(this);
            TResult result = function.apply(transaction);
            apply(transaction.batch.writes);
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized DocumentSnapshot read(DocumentReference document) {
        Map<String, Object> data = documents.get(document.path);
        return new DocumentSnapshot(document, data == null ? null : copy(data));
    }

    synchronized List<QueryDocumentSnapshot> run(Query query) {
        return query.select(documents);
    }

    synchronized ListenerRegistration watch(Watch watch) {
        watches.add(watch);
        watch.update(documents);
        return () -> {
            watch.active = false;
            watches.remove(watch);
        };
    }

    @SuppressWarnings("unchecked")
    synchronized void apply(List<Object[]> writes) throws FirebaseFirestoreException {
        TreeMap<String, Map<String, Object>> staged = new TreeMap<>(documents);
        for (Object[] write : writes) {
            String path = (String) write[1];
            Map<String, Object> data = (Map<String, Object>) write[2];
            switch ((String) write[0]) {
                case "set":
                    staged.put(path, data);
                    break;
                case "merge":
                    staged.put(path, merge(staged.get(path), data));
                    break;
                case "update":
                    if (!staged.containsKey(path)) {
                        throw new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    Map<String, Object> updated = copy(staged.get(path));
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        String[] parts = entry.getKey().split("\\.");
                        Map<String, Object> target = updated;
                        for (int i = 0; i < parts.length - 1; i++) {
                            Object inner = target.get(parts[i]);
                            if (!(inner instanceof Map)) {
                                inner = new LinkedHashMap<String, Object>();
                                target.put(parts[i], inner);
                            }
                            target = (Map<String, Object>) inner;
                        }
                        target.put(parts[parts.length - 1], entry.getValue());
                    }
                    staged.put(path, updated);
                    break;
                default:
                    staged.remove(path);
            }
        }
        documents.clear();
        documents.putAll(staged);
        for (Watch watch : watches) {
            watch.update(documents);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> stored, Map<String, Object> data) {
        Map<String, Object> merged = stored == null ? new LinkedHashMap<>() : copy(stored);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object old = merged.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merged.put(entry.getKey(), merge((Map<String, Object>) old, (Map<String, Object>) entry.getValue()));
            } else {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        return merged;
    }

    @SuppressWarnings("unchecked")
    static Object field(Map<String, Object> data, String fieldPath) {
        Object value = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(part);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> data) {
        return (Map<String, Object>) copyValue(data);
    }

    /** Deep copy in the store's own value types: whole numbers as Long, other numbers as Double. */
    @SuppressWarnings("unchecked")
    static Object copyValue(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                copy.put(entry.getKey(), copyValue(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
