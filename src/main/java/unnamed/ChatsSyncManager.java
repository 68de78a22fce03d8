package unnamed;

import ai.belmetor.bug.view.reporting.ReportSubmitter;
import ai.belmetor.chat.model.Chat;
import ai.belmetor.library.settings.SettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The chats' exchange with the SDK backend; every call blocks, so callers run it on the IO pool. */
public final class ChatsSyncManager {
    private ChatsSyncManager() {
    }

    private static String chatsUrl() {
        return ReportSubmitter.baseUrl() + "/api/sdk/v4/chats";
    }

    public static List<Chat> fetchChats() throws Exception {
        JSONArray chats = new JSONObject(FeaturesListPresenter.get(chatsUrl(), SettingsManager.getInstance().getAppToken()))
                .optJSONArray("chats");
        List<Chat> result = new ArrayList<>();
        for (int i = 0; chats != null && i < chats.length(); i++) {
            result.add(Chat.fromJson(chats.getJSONObject(i)));
        }
        return result;
    }

    public static List<ChatMessage> fetchMessages(String chatId) throws Exception {
        JSONArray messages = new JSONArray(FeaturesListPresenter.get(chatsUrl() + "/" + chatId + "/messages",
                SettingsManager.getInstance().getAppToken()));
        List<ChatMessage> result = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            result.add(ChatMessage.fromJson(messages.getJSONObject(i)));
        }
        return result;
    }

    // False when the backend refused the message.
    public static boolean sendMessage(String chatId, ChatMessage message) throws Exception {
        return ReportSubmitter.post(chatsUrl() + "/" + chatId + "/messages", SettingsManager.getInstance().getAppToken(),
                "application/json", message.toJson().toString().getBytes(StandardCharsets.UTF_8)) != null;
    }
}
