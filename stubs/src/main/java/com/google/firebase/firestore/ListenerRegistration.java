// Stand-in for Firestore's ListenerRegistration: stops one snapshot listener of the in-memory store.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
