// Stand-in for Firestore's DocumentSnapshot: a copy of one document of the in-memory store at one moment.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copy(data);
    }

    /**
     * A field stored as null counts as absent here, while Firestore's contains reports any present
     * field, null included.
     */
    public boolean contains(String field) {
        return FirebaseFirestore.field(data, field) != null;
    }

    public Object get(String field) {
        return FirebaseFirestore.copyValue(FirebaseFirestore.field(data, field));
    }

    public String getString(String field) {
        return (String) FirebaseFirestore.field(data, field);
    }

    public Long getLong(String field) {
        Number value = (Number) FirebaseFirestore.field(data, field);
        return value == null ? null : value.longValue();
    }

    public Double getDouble(String field) {
        Number value = (Number) FirebaseFirestore.field(data, field);
        return value == null ? null : value.doubleValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) FirebaseFirestore.field(data, field);
    }

    public Date getDate(String field) {
        Object value = FirebaseFirestore.field(data, field);
        return value instanceof Timestamp ? ((Timestamp) value).toDate() : (Date) value;
    }

    public Blob getBlob(String field) {
        return (Blob) FirebaseFirestore.field(data, field);
    }

    public SnapshotMetadata getMetadata() {
        // Always the same metadata here, whatever the read; Firestore's varies with pending writes
        // and cache reads.
        return SnapshotMetadata.CURRENT;
    }
}
