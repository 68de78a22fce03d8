/*
 * Shows one chat's messages and sends new ones, polling the backend while started. onStart calls
 * refreshMessages, which fetches on an IO task, shows the result on the main thread and
 * reschedules itself on the root view. onStop removes the pending refresh. send adds the message
 * locally, sends it in the background and refreshes on success. Media, video and call-to-action
 * taps from the adapter open a viewing app; local files are shared through the FileProvider.
 */
package ai.belmetor.chat.ui.chat;

import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatMessage;
import unnamed.ChatsSyncManager;

/**
 * One chat: its messages, fetched again every REFRESH_INTERVAL_MS while the screen is started so
 * that the team's replies show, and the box to send a message.
 */
public class ChatFragment extends Fragment implements ChatMessagesAdapter.ChatItemListener {
    public static final long REFRESH_INTERVAL_MS = 5000;
    /**
     * A single Runnable instance, so removeCallbacks matches what postDelayed queued; a fresh
     * lambda each time could never be removed.
     */
    private final Runnable refresh = this::refreshMessages;
    private String chatId;
    private View root;
    private ListView listView;
    private EditText input;
    private ChatMessagesAdapter adapter;

    public static ChatFragment newInstance(String chatId) {
        Bundle args = new Bundle();
        args.putString("chat_id", chatId);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments newInstance stored under "chat_id".
        chatId = requireArguments().getString("chat_id");
        root = inflater.inflate(R.layout.ibg_chat_fragment, container, false);
        listView = root.findViewById(R.id.ibg_chat_messages);
        input = root.findViewById(R.id.ibg_chat_input);
        // The adapter starts empty and is filled by the first fetch.
        adapter = new ChatMessagesAdapter(new ArrayList<ChatMessage>(), requireContext(), listView, this,
                SettingsManager.getInstance().getIBGTheme());
        listView.setAdapter(adapter);
        root.findViewById(R.id.ibg_chat_send).setOnClickListener(v -> send());
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshMessages();
    }

    @Override
    public void onStop() {
        // Removing the pending refresh stops polling while the screen isn't started; onStart
        // restarts it.
        root.removeCallbacks(refresh);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Nulling the views makes late IO results hit the null checks in refreshMessages and
        // showMessages instead of touching a dead view.
        root = null;
        listView = null;
        input = null;
        adapter = null;
        super.onDestroyView();
    }

    public void refreshMessages() {
        // With the view gone there is no fetch and no reschedule, which ends the polling loop.
        if (root == null) {
            return;
        }
        // Removing any pending refresh before scheduling one keeps a single timer when send also
        // triggers a refresh.
        root.removeCallbacks(refresh);
        String id = chatId;
        PoolProvider.postIOTask(() -> {
            try {
                List<ChatMessage> messages = ChatsSyncManager.fetchMessages(id);
                // Results go back to the main thread because the adapter and list may only be
                // touched there.
                PoolProvider.postMainThreadTask(() -> showMessages(messages));
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-CH", "Fetching messages failed: " + e.getMessage());
            }
        });
        // The next refresh is timed from the start of this fetch, not from its end.
        root.postDelayed(refresh, REFRESH_INTERVAL_MS);
    }

    public void showMessages(List<ChatMessage> messages) {
        if (adapter == null) {
            return;
        }
        // The adapter gets its own copy of the fetched list.
        adapter.setMessages(new ArrayList<>(messages));
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, the last in the list.
        listView.setSelection(adapter.getCount() - 1);
    }

    // The message shows at once; the list is fetched again once the backend has it.
    public void send() {
        String text = input.getText().toString().trim();
        // Empty or whitespace-only input is ignored and the box keeps its text.
        if (text.isEmpty()) {
            return;
        }
        input.setText("");
        ChatMessage message = ChatMessage.outgoingText(text, System.currentTimeMillis());
        // Added straight to the adapter's list so it shows at once; the next fetch replaces the
        // whole list.
        adapter.messages.add(message);
        adapter.notifyDataSetChanged();
        String id = chatId;
        PoolProvider.postIOTask(() -> {
            try {
                // Refreshes only when sendMessage reports success; otherwise the local copy stays
                // until the next poll replaces the list.
                if (ChatsSyncManager.sendMessage(id, message)) {
                    // Posted to the main thread because refreshMessages touches views; if the view
                    // is gone by then it returns early.
                    PoolProvider.postMainThreadTask(this::refreshMessages);
                }
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-CH", "Sending the message failed: " + e.getMessage());
            }
        });
    }

    private void open(Uri uri) {
        try {
            // The read grant lets the receiving app open a content Uri from this app's provider.
            startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            BelmetorSDKLogger.e("BELMETOR-CH", "Nothing opens " + uri);
        }
    }

    // A local file goes out as a content Uri; apps may not be handed file Uris.
    private Uri toUri(String pathOrUrl) {
        // A path starting with "/" becomes a content Uri from the package's ".provider.logExport"
        // authority; anything else, such as a web address, is parsed as is.
        return pathOrUrl.startsWith("/") ? FileProvider.getUriForFile(requireContext(),
                requireContext().getPackageName() + ".provider.logExport", new File(pathOrUrl)) : Uri.parse(pathOrUrl);
    }

    @Override
    public void onMediaClick(String mediaPath) {
        open(toUri(mediaPath));
    }

    @Override
    public void onCtaClick(String url) {
        open(Uri.parse(url));
    }

    @Override
    public void onVideoClick(String videoPath) {
        open(toUri(videoPath));
    }
}
