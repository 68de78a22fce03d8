/*
 * Tests the SDK's chat screens against a stub server whose feedback store holds chats as maps with
 * message lists. One test goes from the main activity's feedback view, through the prompt's header
 * entry, to the chat list. It opens a chat, sends a message and waits for a team reply added on
 * the server side. The other tests open a chat holding one image or video message, or start with
 * no chats at all. Messages are plain maps built by teamMessage. They sit in
 * CopyOnWriteArrayLists, so the test and the server can both change them while the SDK reads.
 */
package ai.belmetor.chat;

import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ai.belmetor.bug.invocation.invocationdialog.InstabugDialogActivity;
import ai.belmetor.chat.ui.ChatActivity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;
import unnamed.ChatMessage;
import unnamed.InvocationManager;

/** Chats with the app's team, from the drawer's Feedback through the SDK prompt's chats entry. */
@RunWith(AppTestRunner.class)
public class ChatsTest {

    /**
     * Builds a team message as the server stores it: from_user false marks it incoming and sent_at
     * is the current time. A null body is accepted and is used for asset messages.
     */
    private static Map<String, Object> teamMessage(String body) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("body", body);
        message.put("from_user", false);
        message.put("sent_at", System.currentTimeMillis());
        return message;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatOpenedFromThePromptSendsAMessageAndShowsTheTeamsReply() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            Application app = RuntimeEnvironment.getApplication();
            // The server stores this list by reference, so the test's later additions and the
            // SDK's own sends both show up in it.
            List<Map<String, Object>> stored = new CopyOnWriteArrayList<>(List.of(teamMessage("How can we help?")));
            server.feedback.add("chats", Map.of("title", "Downloads", "messages", stored));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.feedback).performClick();
            Intent promptIntent = null;
            // All recorded intents are drained and the last one with the invoke action is kept,
            // since other activities may be started around the prompt.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                promptIntent = InvocationManager.ACTION_INVOKE.equals(started.getAction()) ? started : promptIntent;
            }
            // The action intent must resolve to the prompt activity through the package manager.
            assertEquals(InstabugDialogActivity.class.getName(),
                    app.getPackageManager().resolveActivity(promptIntent, 0).activityInfo.name);
            InstabugDialogActivity prompt = Robolectric.buildActivity(InstabugDialogActivity.class, promptIntent).setup().get();
            // With one chat stored, the prompt's header is the chats entry and must be visible.
            View chatsEntry = prompt.findViewById(R.id.ibg_dialog_header);
            assertEquals(View.VISIBLE, chatsEntry.getVisibility());
            chatsEntry.performClick();

            ChatActivity chats = Robolectric.buildActivity(ChatActivity.class, shadowOf(prompt).getNextStartedActivity()).setup().get();
            ListView list = chats.findViewById(R.id.ibg_chats_list);
            // The wait first checks that an adapter exists, then that it holds exactly the one
            // stored chat.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            View row = list.getAdapter().getView(0, null, list);
            // The row shows the chat title in text1 and its message body in text2.
            assertEquals("Downloads", text(row, android.R.id.text1));
            assertEquals("How can we help?", text(row, android.R.id.text2));
            list.performItemClick(row, 0, 0);
            ShadowLooper.idleMainLooper();

            ListView messages = chats.findViewById(R.id.ibg_chat_messages);
            waitFor(() -> messages.getAdapter().getCount() == 1);
            ((EditText) chats.findViewById(R.id.ibg_chat_input)).setText("Downloads stop at 99%");
            chats.findViewById(R.id.ibg_chat_send).performClick();
            // Sending must append the user's text to the server list as the second item, flagged
            // from_user true.
            waitFor(() -> stored.size() == 2);
            assertEquals("Downloads stop at 99%", stored.get(1).get("body"));
            assertEquals(true, stored.get(1).get("from_user"));

            // A reply added straight to the server list must appear in the open chat as the third
            // row, not outgoing, while row 1 keeps the user's text.
            stored.add(teamMessage("Fixed in the next update"));
            waitFor(1000, () -> messages.getAdapter().getCount() == 3);
            ChatMessage reply = (ChatMessage) messages.getAdapter().getItem(2);
            assertFalse(reply.isOutgoing());
            assertEquals("Fixed in the next update", text(messages.getAdapter().getView(2, null, messages), R.id.ibg_chat_message_text));
            assertEquals("Downloads stop at 99%", text(messages.getAdapter().getView(1, null, messages), R.id.ibg_chat_message_text));
        }
    }

    // Opens a chat holding one team message of the given type, its asset on the stub server; answers the message's row
    private static View openChatWithAsset(StubServer server, String type) throws Exception {
        // With a null body, the message carries only a type and an asset URL that points back at
        // the stub server.
        Map<String, Object> asset = teamMessage(null);
        asset.put("type", type);
        asset.put("asset_url", server.url() + "/images/3.png");
        // add returns the stored chat, and its id is passed to openChat as a string.
        Map<String, Object> chat = server.feedback.add("chats", Map.of("messages", new CopyOnWriteArrayList<>(List.of(asset))));
        // The chat activity is built without extras, and the chat is opened by id directly,
        // without going through the list.
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
        chats.openChat(String.valueOf(chat.get("id")));
        ShadowLooper.idleMainLooper();

        ListView messages = chats.findViewById(R.id.ibg_chat_messages);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        return messages.getAdapter().getView(0, null, messages);
    }

    @Test
    public void teamImageIsDownloadedIntoItsMessage() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            ImageView thumbnail = openChatWithAsset(server, "image").findViewById(R.id.ibg_chat_thumbnail);
            // The test passes once the downloaded image is set on the row's thumbnail.
            waitFor(() -> thumbnail.getDrawable() != null);
        }
    }

    // A downloaded video opens in another app through a content Uri it may read
    @Test
    public void teamVideoOpensThroughAContentUri() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            View frame = openChatWithAsset(server, "video").findViewById(R.id.ibg_chat_video);
            // The frame is clicked only after it has a click listener, so the wait comes first.
            waitFor(frame::hasOnClickListeners);
            AppTests.forgetFileProviderPaths();
            frame.performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The view intent must use a content scheme and carry the read-grant flag, so the
            // receiving app can open the file.
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("content", opened.getData().getScheme());
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    @Test
    public void noChatsShowsTheEmptyText() throws Exception {
        try (StubServer server = StubServer.start().routeAllHostsHere()) {
            // With no chats stored, the empty text must become visible while the list adapter
            // holds zero rows.
            ChatActivity chats = Robolectric.buildActivity(ChatActivity.class).setup().get();
            View empty = chats.findViewById(R.id.ibg_chats_empty);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(0, ((ListView) chats.findViewById(R.id.ibg_chats_list)).getAdapter().getCount());
        }
    }
}
