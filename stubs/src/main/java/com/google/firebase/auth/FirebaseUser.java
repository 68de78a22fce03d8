// Stand-in for Firebase Auth's FirebaseUser: an anonymous or e-mail/provider user held in memory by FirebaseAuth.
package com.google.firebase.auth;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser implements UserInfo {
    final String uid;
    final List<AuthCredential> credentials = new ArrayList<>();
    String displayName;
    Uri photoUrl;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return credentials.isEmpty();
    }

    public String getEmail() {
        for (AuthCredential credential : credentials) {
            if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
                return credential.account;
            }
        }
        return null;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public List<? extends UserInfo> getProviderData() {
        // Unlike Firebase, no "firebase" entry is added, and the entries carry no display name or
        // photo.
        List<UserInfo> data = new ArrayList<>();
        for (AuthCredential credential : credentials) {
            data.add(new UserInfo() {
                public String getProviderId() {
                    return credential.provider;
                }

                public String getDisplayName() {
                    return null;
                }

                public Uri getPhotoUrl() {
                    return null;
                }
            });
        }
        return data;
    }

    /** Issues an unsigned token (JWT layout, alg "none") whose claims name this user. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored and a new token is built on every call, whereas Firebase's
        // tokens are signed by Google and cached until near expiry.
        Map<String, Object> claims = new LinkedHashMap<>();
        long now = System.currentTimeMillis() / 1000;
        claims.put("sub", uid);
        claims.put("user_id", uid);
        if (getEmail() != null) {
            claims.put("email", getEmail());
        }
        claims.put("iat", now);
        claims.put("exp", now + 3600);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String token = Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(), flags) + "."
                + Base64.encodeToString(new JSONObject(claims).toString().getBytes(), flags) + ".";
        return Tasks.forResult(new GetTokenResult(token, claims));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        FirebaseUser owner = FirebaseAuth.getInstance().findOwner(credential);
        if (owner != this || !FirebaseAuth.getInstance().accepts(credential)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential does not match this user"));
        }
        return Tasks.forResult(null);
    }

    /**
     * The activity is ignored and no screen is shown.
     */
    public Task<AuthResult> startActivityForLinkWithProvider(Activity activity, OAuthProvider provider) {
        return linkWithCredential(FirebaseAuth.providerCredential(provider));
    }
}
