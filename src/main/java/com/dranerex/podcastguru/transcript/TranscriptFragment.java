/*
 * Displays an episode's transcript and keeps it in step with playback. onCreate reads the
 * arguments from newInstance, onViewCreated wires the views, and each onResume asks
 * TranscriptViewModel to load. The LiveData states it publishes then switch between a loading
 * view, the transcript list, a WebView fallback and an error layout. When the episode has a
 * transcript URL, a TranscriptLoader reports which lines to highlight; the adapter tints them and
 * the list follows them until the user drags it. Tapping a timed line seeks playback to it and
 * finishes the activity.
 */
package com.dranerex.podcastguru.transcript;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseAudioFragment;
import com.dranerex.podcastguru.model.Episode;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import unnamed.AndroidUtils;
import unnamed.Analytics;
import unnamed.MiniPlayerInsetProvider;
import unnamed.StateErrorWithMessage;
import unnamed.LoadError;
import unnamed.PlaybackEvent;
import unnamed.KeepScreenOnHelper;
import unnamed.PlaylistEngine;
import unnamed.PodcastHelper;
import unnamed.MiniPlayerInsetListener;
import unnamed.InfiniteScrollHelper;
import unnamed.InfiniteScrollListener;
import unnamed.TranscriptLine;

public class TranscriptFragment extends BaseAudioFragment implements MiniPlayerInsetListener, TranscriptAdapter.OnItemClickListener {

    /**
     * The keys must match the ones onCreate reads back; the PlaybackEvent may be null, and
     * handleStatus and loadTranscriptIfNeeded check for that.
     */
    public static TranscriptFragment newInstance(Episode episode, PlaybackEvent podchaserInfo) {
        TranscriptFragment fragment = new TranscriptFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_EPISODE", episode);
        args.putSerializable("KEY_PODCHASER_TRANSCRIPT_INFO", podchaserInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns 0 unless the host activity implements MiniPlayerInsetProvider.
     */
    private int getBottomInset() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        }
        return 0;
    }

    /**
     * No artwork is shown on this screen, so the base-class artwork hooks return null and 0 and
     * palette results are ignored.
     */
    @Override
    public ImageView getArtworkView() {
        return null;
    }

    @Override
    public int getArtworkSize() {
        return 0;
    }

    @Override
    public void onPaletteGenerated(Palette palette) {
        // NOOP
    }

    private View rootView;
    private View loadingView;
    private View errorLayout;
    private WebView webView;
    /**
     * Set once in onCreate: true only when the episode has a non-empty transcript URL. It gates
     * both the drag and resume wiring and the creation of the highlighter.
     */
    private boolean autoScrollEnabled;
    /**
     * True while the list follows the highlighted lines; a user drag clears it and the resume
     * button sets it again.
     */
    private boolean autoScrolling = true;
    private View autoscrollPanel;
    private RecyclerView recyclerView;
    private TranscriptAdapter transcriptAdapter;
    private TranscriptViewModel viewModel;
    /**
     * Created only when a transcript loads with autoScrollEnabled. While it is null,
     * scrollToHighlightedIfNeeded returns early and updateUi does nothing.
     */
    private TranscriptLoader highlighter;
    private Episode episode;
    private PlaybackEvent podchaserInfo;
    private InfiniteScrollHelper scrollController;
    /**
     * Created in onResume and released and nulled in onPause.
     */
    private KeepScreenOnHelper keepAwakeHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transcript, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must exist before the inset padding is applied and before observation starts,
        // because the state handlers use them.
        setupViews(view);
        onMiniPlayerInsetChanged(getBottomInset());
        observeTranscriptState();
    }

    private void setupViews(View view) {
        rootView = view.findViewById(R.id.transcript_root);
        loadingView = view.findViewById(R.id.transcript_loading);
        errorLayout = view.findViewById(R.id.error_layout);
        webView = view.findViewById(R.id.web_view);
        autoscrollPanel = view.findViewById(R.id.enable_autoscroll_panel);

        recyclerView = view.findViewById(R.id.transcript_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        transcriptAdapter = new TranscriptAdapter(this);
        recyclerView.setAdapter(transcriptAdapter);

        // The scroll helper gets the top and bottom jump actions and a check that the list is
        // visible; the listener added next feeds it scroll events.
        scrollController = new InfiniteScrollHelper(view, this::scrollToTop, this::scrollToBottom, () -> recyclerView.getVisibility() == View.VISIBLE);
        recyclerView.addOnScrollListener(new InfiniteScrollListener(requireContext(), scrollController));

        // onCreate runs before onViewCreated, so this flag is already set; without a transcript
        // URL the drag listener and resume button are not wired.
        if (!autoScrollEnabled) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a user drag turns auto-scroll off, since a programmatic smooth scroll
                // reports SCROLL_STATE_SETTLING instead. The inner check stops repeated drags from
                // redoing the panel setup.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (autoScrolling) {
                        autoScrolling = false;
                        autoscrollPanel.setVisibility(View.VISIBLE);
                        updateScrollPadding();
                    }
                }
            }
        });

        Button button = autoscrollPanel.findViewById(R.id.enable_autoscroll_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-enabling hides the panel, jumps to the current highlight at once, and then
                // drops the extra bottom padding.
                autoscrollPanel.setVisibility(View.GONE);
                autoScrolling = true;
                scrollToHighlightedIfNeeded();
                updateScrollPadding();
            }
        });
    }

    private void observeTranscriptState() {
        // The view model is scoped to the fragment, so it and its state outlive view recreation.
        // The observer is tied to the view lifecycle.
        viewModel = new ViewModelProvider(this).get(TranscriptViewModel.class);
        viewModel.getStateLiveData().observe(getViewLifecycleOwner(),
                (Object status) -> onStateChanged((TranscriptState) status));
    }

    /**
     * The guard matters because an empty adapter would give position -1; the cast relies on the
     * LinearLayoutManager set in setupViews.
     */
    public void scrollToBottom() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) return;
        if (adapter.getItemCount() == 0) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    public void scrollToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * While auto-scrolling the padding is 0; otherwise it is the panel height plus 6dp. If the
     * panel is not laid out yet its height reads 0 and 64dp is used instead, which at density 2
     * gives 128 + 12 = 140px.
     */
    private void updateScrollPadding() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int padding = autoscrollPanel.getHeight();
        if (padding == 0) {
            padding = AndroidUtils.dpToPx(context, 64);
        }
        padding = autoScrolling ? 0 : padding + AndroidUtils.dpToPx(context, 6);
        scrollController.setBottomPadding(padding);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        scrollController.hideButtons();
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * The result is cleared from the view model at once, so onStateChanged ignores the null that
     * follows and the result is not delivered again when the view is recreated.
     */
    private void handleStatus(TranscriptState status) {
        loadingView.setVisibility(View.GONE);
        viewModel.clearState();
        if (status instanceof TranscriptState.Failed) {
            LoadError error = ((TranscriptState.Failed) status).error;
            switch (error) {
                case UNSUPPORTED_TYPE:
                case PARSE_ERROR:
                    // The WebView fallback is used only for an unsupported or unparseable
                    // text/html transcript from the episode's own URL. With PlaybackEvent info, or
                    // any other type, the parse-error screen with its open-in-browser button is
                    // shown.
                    if (podchaserInfo == null && "text/html".equals(episode.getTranscriptType())) {
                        showWebView();
                    } else {
                        showParseError();
                    }
                    break;

                // Every other LoadError shows the generic load error with the browser button
                // hidden.
                default:
                    showLoadError();
                    break;
            }
        } else if (status instanceof TranscriptState.Loaded) {
            showTranscript((TranscriptState.Loaded) status);
        } else {
            // Loading never reaches this point, because onStateChanged sends it to showLoading.
            StateErrorWithMessage.throwIllegalState("invalid status");
        }
    }

    private void showTranscript(TranscriptState.Loaded state) {
        recyclerView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        List<TranscriptLine> items = state.transcript.getLines();
        transcriptAdapter.setItems(items);

        // The highlighter gets the same list object the adapter shows, and the Set<Integer> it
        // reports is applied directly as adapter positions.
        if (autoScrollEnabled) {
            highlighter = new TranscriptLoader(this, episode, items, new TranscriptLoader.Listener() {
                @Override
                public void onLinesChanged(List<TranscriptLine> lines, Set<Integer> highlights) {
                    applyHighlights(highlights);
                }
            });
            highlighter.start();
        }
    }

    private void showLoadError() {
        showErrorLayout();
        TextView errorText = errorLayout.findViewById(R.id.error_text);
        Button openInBrowserBtn = errorLayout.findViewById(R.id.open_in_browser_btn);
        errorText.setText(R.string.load_transcript_error);
        openInBrowserBtn.setVisibility(View.GONE);
    }

    private void showParseError() {
        showErrorLayout();
        TextView errorText = errorLayout.findViewById(R.id.error_text);
        Button openInBrowserBtn = errorLayout.findViewById(R.id.open_in_browser_btn);
        errorText.setText(R.string.unable_to_parse_transcript);
        openInBrowserBtn.setVisibility(View.VISIBLE);
        // The listener is set again each time this error is shown, and it reads the transcript URL
        // when the button is tapped.
        openInBrowserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PodcastHelper.openUrl(openInBrowserBtn.getContext(), episode.getTranscriptUrl());
            }
        });
    }

    private void showErrorLayout() {
        recyclerView.setVisibility(View.GONE);
        scrollController.hideButtons();
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        scrollController.hideButtons();
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(episode.getTranscriptUrl());
    }

    /**
     * Only an in-flight load is skipped. Because handled states are cleared to null, each later
     * resume starts a fresh load. The episode's own transcript URL comes before the PlaybackEvent
     * URL; with neither, nothing is requested.
     */
    private void loadTranscriptIfNeeded() {
        if (viewModel.isLoading()) {
            return;
        }
        if (!TextUtils.isEmpty(episode.getTranscriptUrl())) {
            viewModel.loadTranscript(episode.getTranscriptUrl(), episode.getTranscriptType());
        } else if (podchaserInfo != null) {
            viewModel.loadPodchaserTranscript(podchaserInfo.getUrl());
        }
    }

    /**
     * Called from the highlighter's listener: it retints the changed rows, then follows the
     * highlight if auto-scroll is on.
     */
    private void applyHighlights(Set<Integer> lines) {
        transcriptAdapter.setHighlights(lines);
        scrollToHighlightedIfNeeded();
    }

    private void onStateChanged(TranscriptState state) {
        if (state == null) {
            return;
        }
        if (state instanceof TranscriptState.Loading) {
            showLoading();
        } else {
            handleStatus(state);
        }
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottom) {
        // Only bottom padding is kept; any other padding on the root is replaced by 0.
        rootView.setPadding(0, 0, 0, bottom);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.episode = getArguments().getParcelable("KEY_EPISODE");
        this.podchaserInfo = (PlaybackEvent) getArguments().getSerializable("KEY_PODCHASER_TRANSCRIPT_INFO");
        // getArguments() is expected to hold the values set by newInstance; auto-scroll is decided
        // only here, from the transcript URL.
        autoScrollEnabled = !TextUtils.isEmpty(episode.getTranscriptUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "Transcript");
        FragmentActivity activity = getActivity();
        // Raises the action bar elevation while the screen is resumed, and onPause sets it back to
        // 0; the cast needs an AppCompatActivity host.
        PodcastHelper.setActionBarElevation((AppCompatActivity) activity, getResources().getDimensionPixelSize(R.dimen.pg_toolbar_elevation));
        keepAwakeHelper = new KeepScreenOnHelper(requireActivity());
        loadTranscriptIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        PodcastHelper.setActionBarElevation((AppCompatActivity) getActivity(), 0);
        if (keepAwakeHelper != null) {
            keepAwakeHelper.release();
            keepAwakeHelper = null;
        }
    }

    public void scrollToHighlightedIfNeeded() {
        if (!autoScrolling || highlighter == null) {
            return;
        }

        Collection<Integer> highlights = highlighter.getHighlights();

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstHighlight = highlights.stream().mapToInt(i -> i).min().orElse(-1);
        int lastHighlight = highlights.stream().mapToInt(i -> i).max().orElse(-1);
        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        // Scroll only when an existing highlight lies outside the completely visible range
        boolean isHighlightStartHidden = firstHighlight >= 0 && (firstHighlight < firstVisibleItem || firstHighlight > lastVisibleItem);
        boolean isHighlightEndHidden = lastHighlight >= 0 && (lastHighlight < firstVisibleItem || lastHighlight > lastVisibleItem);
        boolean shouldScroll = isHighlightStartHidden || isHighlightEndHidden;
        if (!shouldScroll) {
            return;
        }

        // Stops any fling or earlier smooth scroll so it cannot work against the new target.
        recyclerView.stopScroll();

        int delta = Math.abs(firstHighlight - layoutManager.findFirstCompletelyVisibleItemPosition());
        if (delta > 25) {
            layoutManager.scrollToPositionWithOffset(firstHighlight, 30);
        } else {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(requireContext()) {
                @Override
                public int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(firstHighlight);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public void onItemClick(View view, TranscriptLine item) {
        // Untimed lines cannot be seeked to, so taps on them are ignored.
        Long start = item.getStartTime();
        if (start == null) {
            return;
        }
        episode.setPlaybackPosition(start);
        Context context = getContext();
        if (context == null) {
            return;
        }
        // If the episode cannot be resumed at the new position, playback is started and the
        // playlist skips to it; in both cases the activity then finishes.
        if (!PodcastHelper.resumeAtEpisodePosition(context, episode)) {
            PodcastHelper.startAudioPlayback(context, episode, false, false, false);
            PlaylistEngine.getInstance(context).skipToEpisode(episode.getId());
        }
        requireActivity().finish();
    }

    @Override
    public void updateUi() {
        // Base-class hook: it only refreshes highlights once a transcript has loaded with
        // auto-scroll enabled.
        if (highlighter != null) {
            highlighter.refresh();
        }
    }
}
