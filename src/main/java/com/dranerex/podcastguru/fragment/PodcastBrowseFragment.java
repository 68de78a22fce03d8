/*
 * Shows the fixed list of podcast genres and opens BrowseResultsActivity for the one tapped.
 * Connectivity decides what is visible: while offline, an exception container with a button that
 * opens the offline tab replaces the list. Connection state is read twice, through LiveData
 * observed from onCreate and directly in onResume. A bottom inset from a MiniPlayerInsetProvider
 * parent pads the list so its last rows can clear the mini player.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BrowseResultsActivity;
import com.dranerex.podcastguru.activity.MainActivity;

import java.util.Arrays;

import unnamed.ConnectionStateRepository;
import unnamed.MiniPlayerInsetProvider;
import unnamed.Genre;
import com.dranerex.podcastguru.fragment.MultiPodcastEpisodeListFragment.DividerDecoration;
import unnamed.GenreListAdapter;
import unnamed.MiniPlayerInsetListener;
import androidx.core.content.ContextCompat;

public class PodcastBrowseFragment extends Fragment implements MiniPlayerInsetListener {

    public RecyclerView recyclerView;
    public ViewGroup exceptionContainer;

    private ViewGroup getExceptionContainer() {
        return exceptionContainer;
    }

    /**
     * Builds a fresh view on each call; showExceptionView removes the previous one, so repeated
     * calls do not stack views.
     */
    private void showOfflineButton() {
        View offlineView = getLayoutInflater().inflate(R.layout.component_offline, getExceptionContainer(), false);

        Button offlineButton = (Button) offlineView.findViewById(R.id.button_browse_offline);
        offlineButton.setText(getString(R.string.browse_offline_episodes));
        offlineButton.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            // Switching tabs is left to the host, cast to MainActivity.
            MainActivity activity = (MainActivity) getActivity();
            activity.openOfflineTab();
        });

        showExceptionView(offlineView);
    }

    /**
     * Bottom padding comes from the parent only when the parent is a MiniPlayerInsetProvider; otherwise it is 0.
     */
    public int getParentPadding() {
        Fragment parent = getParentFragment();
        // For example, a parent reporting an inset of 120 gives the list a bottom padding of 120.
        if (parent instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider)parent).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    public final void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        exceptionContainer.setVisibility(View.GONE);
    }

    /**
     * Only one of the container and the list is visible at a time; showRecyclerView is the
     * inverse.
     */
    public void showExceptionView(View exceptionView) {
        exceptionContainer.removeAllViews();

        exceptionContainer.addView(exceptionView);
        exceptionContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomBarPadding) {
        recyclerView.setPadding(0, 0, 0, bottomBarPadding);
        // With clipping off, rows draw into the padded area while scrolling, and the last row can
        // still scroll above the mini player.
        recyclerView.setClipToPadding(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LiveData delivers only once the fragment is started, which is after onCreateView has set
        // the views this observer touches.
        ConnectionStateRepository.getInstance().connectedState().observe(this, connected -> {
            if (!(Boolean) connected) {
                showOfflineButton();
            } else {
                showRecyclerView();
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_podcast_browse, container, false);
        exceptionContainer = (ViewGroup) result.findViewById(R.id.exception_view);
        recyclerView = (RecyclerView) result.findViewById(R.id.genre_list);
        // Tells the RecyclerView its size does not depend on adapter contents, which lets it skip
        // relayout on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(
                new DividerDecoration(requireActivity(), R.drawable.divider_genre_list));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The click handler indexes Genre.GENRES by position, so the adapter must keep the array's
        // order.
        GenreListAdapter adapter = new GenreListAdapter(Arrays.asList(Genre.GENRES));
        adapter.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(getContext(), BrowseResultsActivity.class);
            Genre genre = Genre.GENRES[position];
            intent.putExtra("key_extra_genre_id", genre.getId());
            // The name is resolved to text here, so the receiving activity gets a string and not a
            // resource id.
            intent.putExtra("key_extra_genre_name", getString(genre.getNameResId()));
            ContextCompat.startActivity(requireActivity(), intent, null);
        });
        recyclerView.setAdapter(adapter);

        // Applies the inset known at creation; later changes arrive through
        // onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getParentPadding());
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked directly on resume so the right view is shown without waiting for the observer.
        if (!ConnectionStateRepository.getInstance().isConnected()) {
            showOfflineButton();
        } else {
            showRecyclerView();
        }
    }
}
