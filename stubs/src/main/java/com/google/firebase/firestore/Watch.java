// Part of the Firestore stand-in: one snapshot listener on a query or document of the in-memory store.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps one listener's last result; after each store write it recomputes the query result or
 * document and posts a snapshot to the main thread, but only on the first call or when something
 * changed.
 */
final class Watch {
    private final Query query;
    private final DocumentReference document;
    @SuppressWarnings("rawtypes")
    private final EventListener listener;
    volatile boolean active = true;
    private boolean delivered;
    private List<QueryDocumentSnapshot> lastDocuments = Collections.emptyList();
    private Map<String, Object> lastData;

    Watch(Query query, DocumentReference document, EventListener<?> listener) {
        this.query = query;
        this.document = document;
        this.listener = listener;
    }

    /** Called under the store's lock after each write; posts a snapshot to the main thread when the result changed. */
    @SuppressWarnings("unchecked")
    void update(Map<String, Map<String, Object>> documents) {
        Object snapshot;
        if (query != null) {
            List<QueryDocumentSnapshot> now = query.select(documents);
            List<DocumentChange> changes = changes(lastDocuments, now);
            if (delivered && changes.isEmpty()) {
                return;
            }
            lastDocuments = now;
            snapshot = new QuerySnapshot(now, changes);
        } else {
            Map<String, Object> data = documents.get(document.path);
            if (delivered && Objects.equals(data, lastData)) {
                return;
            }
            lastData = data;
            snapshot = new DocumentSnapshot(document, data == null ? null : FirebaseFirestore.copy(data));
        }
        delivered = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (active) {
                listener.onEvent(snapshot, null);
            }
        });
    }

    static List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        Map<String, Integer> oldIndex = new HashMap<>();
        for (int i = 0; i < before.size(); i++) {
            oldIndex.put(before.get(i).getReference().path, i);
        }
        Map<String, Integer> newIndex = new HashMap<>();
        for (int i = 0; i < after.size(); i++) {
            newIndex.put(after.get(i).getReference().path, i);
        }
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < before.size(); i++) {
            if (!newIndex.containsKey(before.get(i).getReference().path)) {
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, before.get(i), i, -1));
            }
        }
        for (int i = 0; i < after.size(); i++) {
            QueryDocumentSnapshot document = after.get(i);
            Integer previous = oldIndex.get(document.getReference().path);
            if (previous == null) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, document, -1, i));
            } else if (!before.get(previous).data.equals(document.data) || previous != i) {
                changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document, previous, i));
            }
        }
        return changes;
    }
}
