/*
 * Shows the inbox messages in a vertical RecyclerView with dividers, with a progress bar while
 * they load. onCreateView binds the views and starts the load through
 * NewsRepository.loadLatestNews. Each result comes back through onMessagesLoaded, and the
 * repository may call back twice: once for cached messages and once for fetched ones. The adapter
 * is created on the first successful result and updated in place after that. Bottom padding
 * follows the host activity's mini-player inset so the end of the list can scroll clear of it.
 */
package com.dranerex.podcastguru.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;
import com.dranerex.podcastguru.repository.NewsRepository;

import java.util.List;

import unnamed.InboxAdapter;
import unnamed.Analytics;
import unnamed.MiniPlayerInsetListener;
import unnamed.DbResult;
import unnamed.FragmentCallback;
import unnamed.MiniPlayerInsetProvider;

public class InboxFragment extends BaseFragment implements MiniPlayerInsetListener {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private InboxAdapter adapter;

    /**
     * Static, so the callback lambda only has to pass the fragment in. It relies on onCreateView
     * having already set progressBar and recyclerView. A failure hides the spinner and shows a
     * toast but keeps whatever list is already on screen.
     */
    public static void onMessagesLoaded(InboxFragment fragment, DbResult loadResult) {
        fragment.progressBar.setVisibility(View.GONE);
        if (!loadResult.isSuccess()) {
            fragment.showToastResource(R.string.cant_load_new_messages, Toast.LENGTH_SHORT);
            return;
        }
        // The first success creates the adapter. Later results, such as the network list arriving
        // after the cached one, replace its messages in place.
        if (fragment.adapter == null) {
            fragment.adapter = new InboxAdapter((List) loadResult.getData());
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.setMessages((List) loadResult.getData());
            // The adapter field outlives the view, so a freshly inflated RecyclerView after the
            // view is recreated gets the existing adapter attached again here.
            if (fragment.recyclerView.getAdapter() != fragment.adapter) {
                fragment.recyclerView.setAdapter(fragment.adapter);
            }
        }
    }

    private void loadMessages() {
        progressBar.setVisibility(View.VISIBLE);
        NewsRepository.getInstance(requireContext()).loadLatestNews(
                new FragmentCallback<>(this, result -> onMessagesLoaded(this, (DbResult) result)));
    }

    /**
     * Returns the host activity's mini-player inset, or 0 when getActivity is null or the host
     * does not implement MiniPlayerInsetProvider.
     */
    public int getBottomPadding() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomPadding) {
        recyclerView.setPadding(0, 0, 0, bottomPadding);
        // With clipToPadding false, rows scroll into the padded area instead of being cut off at
        // its edge.
        recyclerView.setClipToPadding(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_inbox, container, false);

        recyclerView = root.findViewById(R.id.recycler_view);
        progressBar = root.findViewById(R.id.progress_loading);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(requireContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(divider);

        // The load starts only after both views are bound, because onMessagesLoaded writes to
        // them.
        loadMessages();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "Inbox");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the current inset once when the view is created; later values come only through
        // calls to onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getBottomPadding());
    }
}
