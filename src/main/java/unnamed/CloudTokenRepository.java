/*
 * Mirrors the current user's Firestore "tokens" collection into a map held in LiveData, encrypting
 * each value with AES-GCM before upload and decrypting it on arrival. startSync attaches one
 * snapshot listener that merges document changes into that map. setToken and removeToken write or
 * delete documents from the main thread, and getToken reads only the cached map. The listener
 * field acts as the switch: while it is null, getToken throws and resetTokens skips the restart.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A repository for secure tokens, synced through Firestore.
 */
public class CloudTokenRepository extends SubscriptionIndex {

    /**
     * Created lazily by getInstance; later calls return it whatever context they pass.
     */
    public static CloudTokenRepository instance;

    public final Context appContext;
    public final Handler mainHandler;
    public final androidx.lifecycle.MutableLiveData<Map> tokens = new androidx.lifecycle.MutableLiveData<>();
    public ListenerRegistration listener;

    public static synchronized CloudTokenRepository getInstance(Context context) {
        if (CloudTokenRepository.instance == null) {
            CloudTokenRepository.instance = new CloudTokenRepository(context);
        }

        return CloudTokenRepository.instance;
    }

    public CloudTokenRepository(Context context) {
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Posted because LiveData.setValue must run on the main thread; until it runs, getValue is
        // null and getTokenMap hands out a fresh empty map.
        this.mainHandler.post(() -> tokens.setValue(new HashMap<String, String>()));
    }

    @Override
    public String getToken(String key) {
        // Throws while not syncing, even if the map still holds values from an earlier sync; a
        // missing or deleted key gives null.
        if (!isListening()) {
            throw new SubscriptionIndex.TokenException("FirestoreSecureTokenRepository: can't get token, cloud sync disabled");
        }
        return (String) getTokenMap().get(key);
    }

    @Override
    public void setToken(String key, String value) {
        // Runs later on the main thread; if the collection reference or user id is missing, this
        // is logged and the write is dropped without telling the caller.
        mainHandler.post(() -> {
            if (getTokensReference() == null) {
                DebugLogger.error("PodcastGuru", "Can't store secure token to Firebase: getTokensReference() returned null");
                return;
            }
            String uid = FirebaseAuthHelper.getCurrentUserId();
            if (uid == null) {
                DebugLogger.error("PodcastGuru", "Can't store secure token to Firebase: FirebaseAuthUtil.getUID() returned null");
                return;
            }
            DocumentReference document = getTokensReference().document(key);
            // A null value deletes the document, which is how removeToken works; the listener then
            // stores null for that key.
            if (value != null) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("tokenValue", this.encodeToken(value, uid));
                FirestoreOps.save(appContext, document, "user.token.add", data);
            } else {
                FirestoreOps.deleteDocument(appContext, "user.token.add", document);
            }
        });
    }

    @Override
    public void removeToken(String feedId) {
        setToken(feedId, null);
    }

    /**
     * Clears the cached tokens and restarts syncing if it was active.
     */
    public void resetTokens() {
        // Calls setValue directly, so this must be called on the main thread.
        tokens.setValue(new HashMap<String, String>());
        if (isListening()) {
            stopSync();
            // Restarting attaches a new listener whose first snapshot reports each existing
            // document as added, refilling the map that was just cleared.
            startSync();
        }
    }

    public final Map getTokenMap() {
        // Returns the stored map object itself, which the listener changes in place; the fallback
        // map is not stored, so writes to it are lost.
        return (tokens.getValue() != null)
                ? (Map) tokens.getValue()
                : new HashMap<>();
    }

    public androidx.lifecycle.MutableLiveData<Map> getTokens() {
        return tokens;
    }

    public final CollectionReference getTokensReference() {
        try {
            return PodcastDocuments.currentUserDocument().collection("tokens");
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Couldn't obtain user profile reference");
            return null;
        }
    }

    public final boolean isListening() {
        return listener != null;
    }

    public void startSync() {
        Query tokensRef = getTokensReference();
        if (tokensRef == null) {
            DebugLogger.debug("PodcastGuru", "User not authenticated / unknown, cannot save/restore tokens");
            return;
        }

        // This uid is captured once and used to decrypt every later snapshot of this listener.
        String uid = FirebaseAuthHelper.getCurrentUserId();
        if (uid == null) {
            DebugLogger.debug("PodcastGuru", "User not authenticated / unknown (uid is null), cannot save/restore tokens");
            return;
        }

        if (listener != null) {
            listener.remove();
        }

        listener = tokensRef.addSnapshotListener(new FirestoreListener<QuerySnapshot>(appContext, "secure_token.sync") {
            @Override
            public void onSnapshot(QuerySnapshot querySnapshot, FirebaseFirestoreException e) {
                // Firestore passes a null snapshot together with an error; in that case the map is
                // left unchanged.
                if (querySnapshot == null) {
                    return;
                }

                Map map = getTokenMap();
                for (DocumentChange dc : querySnapshot.getDocumentChanges()) {
                    DocumentSnapshot document = dc.getDocument();
                    String key = document.getId();
                    if (dc.getType() == DocumentChange.Type.REMOVED) {
                        // Removed documents keep their key with a null value instead of being
                        // deleted from the map.
                        map.put(key, null);
                    } else {
                        String tokenEncrypted = document.getString("tokenValue");
                        String token = (tokenEncrypted != null)
                                ? CloudTokenRepository.this.decodeToken(tokenEncrypted, uid)
                                : null;
                        map.put(key, token);
                    }
                }

                tokens.setValue(map);
            }
        });
    }

    /**
     * Encrypts the token for the cloud with AES-GCM under a key derived from the user id; the
     * result is Base64 of the IV followed by the ciphertext.
     */
    public final String encodeToken(String value, String uid) {
        try {
            // A fresh 12-byte IV on each call makes two encryptions of the same value differ.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, tokenKey(uid), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the ciphertext with its 16-byte tag; a 5-byte value
            // gives 12 + 5 + 16 = 33 bytes, which Base64 turns into 44 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encodeToken; null when the value was not encrypted for this user.
     */
    public final String decodeToken(String encoded, String uid) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV; input shorter than that makes GCMParameterSpec throw
            // IllegalArgumentException, which is caught below.
            cipher.init(Cipher.DECRYPT_MODE, tokenKey(uid), new GCMParameterSpec(128, in, 0, 12));
            // A wrong key or altered bytes fail the tag check and throw, so the method returns
            // null.
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            DebugLogger.error("PodcastGuru", "Can't decode secure token", e);
            return null;
        }
    }

    public static SecretKeySpec tokenKey(String uid) throws GeneralSecurityException {
        // The 32-byte SHA-256 digest of the uid's UTF-8 bytes serves directly as an AES-256 key,
        // so the same uid always gives the same key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(uid.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    public void stopSync() {
        if (listener != null) {
            listener.remove();
            listener = null;
        }
    }
}
