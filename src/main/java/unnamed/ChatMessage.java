package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** One message of a chat, as the SDK backend stores it; from_user marks the ones this app sent. */
public class ChatMessage {
    public enum Type {
        MESSAGE, IMAGE, AUDIO, VIDEO
    }

    public enum PlaybackState {
        NONE, PLAYING
    }

    private Type type;
    private String text;
    private boolean outgoing;
    private long date;
    private String filePath;
    private String assetName;
    private String avatarUrl;
    private final ArrayList<CallToAction> ctaButtons = new ArrayList<>();
    private PlaybackState playbackState = PlaybackState.NONE;

    public static ChatMessage outgoingText(String text, long date) {
        ChatMessage message = new ChatMessage();
        message.type = Type.MESSAGE;
        message.text = text;
        message.outgoing = true;
        message.date = date;
        return message;
    }

    // An unknown "type" gives a message with no type, which the chat screen leaves out.
    public static ChatMessage fromJson(JSONObject json) {
        ChatMessage message = new ChatMessage();
        String type = json.optString("type", "message").toUpperCase(java.util.Locale.ROOT);
        for (Type value : Type.values()) {
            if (value.name().equals(type)) {
                message.type = value;
            }
        }
        message.text = json.optString("body", null);
        message.outgoing = json.optBoolean("from_user");
        message.date = json.optLong("sent_at");
        message.assetName = json.optString("asset_url", null);
        message.avatarUrl = json.optString("avatar_url", null);
        JSONArray actions = json.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            message.ctaButtons.add(new CallToAction(action.optString("title"), action.optString("url")));
        }
        return message;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", "message").put("body", text).put("from_user", outgoing).put("sent_at", date);
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public long getDate() {
        return date;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean hasCtaButtons() {
        return !ctaButtons.isEmpty();
    }

    public ArrayList<CallToAction> getCtaButtons() {
        return ctaButtons;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }
}
