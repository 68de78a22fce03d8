/*
 * Lists the user's chats. They are fetched on an IO task each time the fragment starts and shown
 * on the main thread. A tap asks the hosting ChatActivity to open that chat. Each row shows the
 * chat's title, or the team name when the chat has none, above the text of its last message.
 */
package ai.belmetor.chat.ui.chats;

import ai.belmetor.chat.model.Chat;
import ai.belmetor.chat.ui.ChatActivity;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import java.util.List;

import unnamed.ChatMessage;
import unnamed.ChatsSyncManager;
import unnamed.ChatsTeamNameProvider;

/** The user's chats with the team, fetched from the backend each time the list shows; a tap opens one. */
public class ChatsFragment extends Fragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ibg_chats_fragment, container, false);
        listView = root.findViewById(R.id.ibg_chats_list);
        // The cast requires the host to be ChatActivity; the tapped row's Chat supplies the id.
        listView.setOnItemClickListener((parent, view, position, id) ->
                ((ChatActivity) requireActivity()).openChat(((Chat) parent.getItemAtPosition(position)).getId()));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        PoolProvider.postIOTask(() -> {
            try {
                List<Chat> chats = ChatsSyncManager.fetchChats();
                // The list is shown on the main thread, where views may be touched.
                PoolProvider.postMainThreadTask(() -> showChats(chats));
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-CH", "Fetching chats failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Nulling the list makes showChats drop a fetch that arrives after the view is gone.
        listView = null;
        super.onDestroyView();
    }

    // The empty text shows only once the backend has answered with no chats.
    public void showChats(List<Chat> chats) {
        if (listView == null) {
            return;
        }
        // The empty view is looked up in the list's parent layout.
        listView.setEmptyView(((View) listView.getParent()).findViewById(R.id.ibg_chats_empty));
        // A new adapter is set on every fetch. The base adapter fills text1 from the Chat, and
        // getView then overwrites both lines.
        listView.setAdapter(new ArrayAdapter<Chat>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, chats) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Chat chat = getItem(position);
                // With no last message, text2 is set to null, which clears any text left in a
                // recycled row.
                ChatMessage last = chat.getLastMessage();
                ((TextView) row.findViewById(android.R.id.text1)).setText(chat.getTitle() != null ? chat.getTitle() : ChatsTeamNameProvider.getTeamName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(last != null ? last.getText() : null);
                return row;
            }
        });
    }
}
