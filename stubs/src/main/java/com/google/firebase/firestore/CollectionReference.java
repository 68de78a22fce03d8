// Stand-in for Firestore's CollectionReference: a collection path in the in-memory store.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new ArrayList<>(), new ArrayList<>(), 0);
    }

    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference document() {
        // IDs here are 20 lowercase hex characters, a narrower alphabet than Firestore's
        // alphanumeric auto IDs.
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }
}
