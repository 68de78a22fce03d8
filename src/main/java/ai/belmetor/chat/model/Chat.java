/*
 * Chat model parsed from the backend's JSON, holding an id, an optional title and the messages in
 * the array's order.
 */
package ai.belmetor.chat.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatMessage;

/** A conversation with the app's team, with its messages oldest first. */
public class Chat {
    private String id;
    private String title;
    private final List<ChatMessage> messages = new ArrayList<>();

    public static Chat fromJson(JSONObject json) {
        Chat chat = new Chat();
        // A missing id becomes "".
        chat.id = json.optString("id");
        // The null fallback keeps a missing title null, which lets the chats list show the team
        // name instead.
        chat.title = json.optString("title", null);
        JSONArray messages = json.optJSONArray("messages");
        // A missing messages array leaves the list empty.
        for (int i = 0; messages != null && i < messages.length(); i++) {
            chat.messages.add(ChatMessage.fromJson(messages.optJSONObject(i)));
        }
        return chat;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ChatMessage> getMessages() {
        // Returns the live list, so callers' changes show up in this chat.
        return messages;
    }

    public ChatMessage getLastMessage() {
        // Null when the chat has no messages.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
