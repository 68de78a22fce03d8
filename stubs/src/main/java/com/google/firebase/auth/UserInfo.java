// Stand-in for Firebase Auth's UserInfo: one provider's view of a local user.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();
}
