/*
 * Singleton that reacts to a changed mapped token: it posts true on MappedTokenChangedEventBus,
 * asks FirstSeenManager to refetch, then updates user attributes.
 */
package ai.belmetor.library.tokenmapping;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.firstseen.FirstSeenManager;
import ai.belmetor.library.networkv2.service.userattributes.UserAttributesSyncManager;

import android.content.Context;

public final class TokenMappingChangeHandler {

    public static final TokenMappingChangeHandler INSTANCE = new TokenMappingChangeHandler();

    private TokenMappingChangeHandler() {
    }

    public final void onMappedTokenChanged() {
        MappedTokenChangedEventBus.INSTANCE.post(true);
        FirstSeenManager.getInstance().fetchFirstSeenWithAppContext(true);
        // Update user attributes
        Context appContext = Belmetor.getApplicationContext();
        // Without an application context only the user-attribute update is skipped; the event and
        // the first-seen fetch have already run.
        if (appContext != null) {
            UserAttributesSyncManager.getInstance(appContext).updateUserAttributes();
        }
    }
}
