/*
 * Hosts the chats screen. On first creation it adds ChatsFragment to the container. openChat
 * replaces that with a ChatFragment for the chosen id and puts the change on the back stack, so
 * back returns to the list. On recreation the fragment manager restores whichever fragment was
 * showing, so the list is not added twice.
 */
package ai.belmetor.chat.ui;

import ai.belmetor.chat.ui.chat.ChatFragment;
import ai.belmetor.chat.ui.chats.ChatsFragment;
import ai.belmetor.library._InstabugActivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dranerex.podcastguru.R;

/** Hosts the chats list and, on top of it, the chat the user opens from it. */
public class ChatActivity extends AppCompatActivity implements _InstabugActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibg_chat_activity);
        setTitle(R.string.ibg_invocation_chats);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ibg_chat_fragment_container, new ChatsFragment()).commit();
        }
    }

    public void openChat(String chatId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ibg_chat_fragment_container, ChatFragment.newInstance(chatId))
                .addToBackStack(null)
                .commit();
    }
}
