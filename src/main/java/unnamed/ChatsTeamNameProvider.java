/*
 * Builds the chats team name by formatting the notification-title string with the app name when an
 * application context exists. The result, or an empty string, then goes through PlaceHolderUtils
 * under the CHATS_TEAM_STRING_NAME key.
 */
package unnamed;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.R;
import ai.belmetor.library.util.InstabugAppData;
import ai.belmetor.library.util.PlaceHolderUtils;

import android.content.Context;

public abstract class ChatsTeamNameProvider {
    public static String getTeamName() {
        // Stays empty when no application context is available.
        String chatsTeamName = "";
        Context context = Belmetor.getApplicationContext();

        if (context != null) {
            chatsTeamName = String.format(context.getString(R.string.instabug_str_notification_title),
                    new InstabugAppData(context).getAppName());
        }

        // Whatever getPlaceHolder returns for this key and computed name is what callers receive.
        String chatsTeamNameAfterWildCards = PlaceHolderUtils.getPlaceHolder(
                BelmetorCustomTextPlaceHolder.Key.CHATS_TEAM_STRING_NAME, chatsTeamName);

        return chatsTeamNameAfterWildCards;
    }
}
