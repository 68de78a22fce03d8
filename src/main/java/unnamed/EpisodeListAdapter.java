/*
 * Backs a RecyclerView whose adapter position 0 is a fixed header and whose position i + 1 shows
 * items.get(i), so every lookup in items subtracts one and every notify call adds one.
 * onCreateViewHolder picks a holder class from the type code given by getItemViewType, and
 * onBindViewHolder fills it from the matching ListItem. Episode rows share one SelectionTracker:
 * while a selection is active, clicks toggle selection instead of running their normal action, and
 * selected rows are reported back as adapter positions. Progress and played-state updates change
 * Episode objects in place and then either notify the changed row or go through the tracker.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for a list of headings, podcasts and episodes, preceded by a header item at position 0.
 * Each {@link ListItem} is shown at its list index + 1.
 */
public class EpisodeListAdapter extends RecyclerView.Adapter {

  public interface Callbacks {
    void onPodcastImageClicked(ImageView sharedElement, Podcast podcast);

    void onPodcastFollowToggled(Podcast podcast, boolean following);

    void onEpisodeExpandRequested(Episode episode, Podcast podcast);

    void onEpisodeCollapseRequested(Episode episode);

    void onEpisodeImageClicked(ImageView sharedElement, Episode episode, Podcast podcast);

    void onEpisodeClicked(Episode episode, Podcast podcast);

    void onSelectionCountChanged(int selectionCount);

    void onSelectionModeStarted();

    void onListEnd();
  }

  public final PodcastHeader header;
  public final ArrayList<ListItem> items;
  public final Callbacks listener;
  public final EpisodeResources recycledViewPool = new EpisodeResources();
  public final Set<String> selectedPodcastIds;
  public final SelectionTracker selection = new SelectionTracker();

  /**
   * Copies items into a new ArrayList, so later changes to the caller's list don't reach the
   * adapter; selectedPodcastIds is kept by reference and is changed by follow clicks.
   */
  public EpisodeListAdapter(
      PodcastHeader header,
      List<ListItem> items,
      Set<String> selectedPodcastIds,
      Callbacks listener) {
    this.header = header;
    this.items = new ArrayList<>(items);
    this.listener = listener;
    this.selectedPodcastIds = selectedPodcastIds;
  }

  /**
   * Returns false when the tracker's toggle returns false, so the caller runs its normal click
   * action; otherwise the tap changed the selection and the new count is reported to the listener.
   */
  private boolean toggleEpisodeSelection(EpisodeKey holder) {
    if (!selection.getSelection().toggle(holder)) {
      return false;
    }
    listener.onSelectionCountChanged(selection.getSelectedCount());
    return true;
  }

  public void selectEpisode(String episodeId) {
    selection.addTag(episodeId);
    int pos = findEpisodePosition(episodeId);
    if (pos != -1) {
      notifyItemChanged(1 + pos);
    }
  }

  public void deselectEpisode(String episodeId) {
    selection.removeTag(episodeId);
    int pos = findEpisodePosition(episodeId);
    if (pos != -1) {
      notifyItemChanged(1 + pos);
    }
  }

  /**
   * posStart is read before addAll, so the inserted range begins after the old last row: with 5
   * items, appending 3 notifies adapter positions 6 to 8. With notifyAdapter false, the caller
   * must notify.
   */
  public void appendItems(List<ListItem> newItems, boolean notifyAdapter) {
    int posStart = items.size();
    items.addAll(newItems);
    if (notifyAdapter) {
      notifyItemRangeInserted(1 + posStart, newItems.size());
    }
  }

  /**
   * Runs once per holder in onCreateViewHolder; the listeners read holder.episode and
   * holder.podcast when clicked, so they follow whatever row the holder was last bound to.
   */
  public final void setupClickListeners(EpisodeViewHolder holder) {
    holder.itemView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!toggleEpisodeSelection(holder)) {
              listener.onEpisodeClicked(holder.episode, holder.podcast);
            }
          }
        });
    holder.tapPlayArea.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!toggleEpisodeSelection(holder)) {
              // The download button being shown is used as the sign that the row is expanded, so a
              // tap collapses it; otherwise it asks for expansion.
              if (holder.downloadButton.isShown()) {
                listener.onEpisodeCollapseRequested(holder.episode);
              } else {
                listener.onEpisodeExpandRequested(holder.episode, holder.podcast);
              }
            }
          }
        });
    holder.artView.setOnClickListener(
        view -> {
          if (!toggleEpisodeSelection(holder)) {
            Episode episode = holder.episode;

            // Find this episode's list entry to get its podcast.
            for (ListItem item : items) {
              if (item.getType() == ListItemType.episode) {
                if (item.getEpisodeWithPodcast().getEpisode().getEpisodeId().equals(episode.getEpisodeId())) {
                  listener.onEpisodeImageClicked(
                      holder.artView, episode, item.getEpisodeWithPodcast().getPodcast());
                  break;
                }
              }
            }
          }
        });
    holder.downloadButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!toggleEpisodeSelection(holder)) {
              listener.onEpisodeCollapseRequested(holder.episode);
            }
          }
        });
    holder.itemView.setOnLongClickListener(
        new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            // Always consumes the long click, even when a selection is already active and
            // startSelection returns early.
            startSelection(holder);
            return true;
          }
        });
  }

  public void updateDownloadProgress(String episodeId, float progress) {
    selection.notifyProgress(episodeId, progress);
  }

  /**
   * Changes the Episode object in items directly and lets the tracker refresh the row instead of
   * calling notifyItemChanged; unknown ids are ignored.
   */
  public void updatePlaybackProgress(String episodeId, long positionMs, long lengthMs) {
    int pos = findEpisodePosition(episodeId);
    if (pos != -1) {
      ListItem item = items.get(pos);
      Episode episode = item.getEpisodeWithPodcast().getEpisode();
      episode.setPlaybackPosition(positionMs);
      episode.setDuration(lengthMs);
      selection.notifyEpisodeUpdated(episode);
    }
  }

  /**
   * Only episodes whose id is a key in map are changed, and each changed row is notified
   * separately at adapter position i + 1.
   */
  public void updateEpisodesFromMap(Map<String, EpisodeProgress> map) {
    for (int i = 0; i < items.size(); i++) {
      ListItem item = items.get(i);
      if (item.getType() == ListItemType.episode) {
        Episode episode = item.getEpisodeWithPodcast().getEpisode();
        EpisodeProgress entry = map.get(episode.getEpisodeId());
        if (entry != null) {
          episode.setExhausted(entry.isExhausted());
          episode.setPlaybackPosition(entry.getPlaybackPosition());
          notifyItemChanged(i + 1);
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    // One more than items for the header row, so an empty items list still shows the header.
    return items.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // These codes 0 to 3 must match the cases in onCreateViewHolder.
    if (position == 0) {
      return 0;
    } else {
      ListItemType type = items.get(position - 1).getType();
      switch (type) {
        case heading:
          return 1;
        case podcast:
          return 2;
        case episode:
          return 3;
        default:
          ErrorReporter.report("Unsupported PodchaserListItemType");
          return 0;
      }
    }
  }

  public void clearSelection() {
    selection.resetSelection();
    notifyDataSetChanged();
  }

  /**
   * Selected tags are adapter positions, hence tag - 1 as the items index. A tag past the end of
   * items makes the whole call return null rather than a partial list, tags of -1 are skipped, and
   * entries with no episode are left out.
   */
  public List<Episode> getSelectedEpisodes() {
    List<Integer> selectedTags = selection.getSelectedItems();
    List<Episode> episodes = new ArrayList<>(selectedTags.size());
    for (int tag : selectedTags) {
      if (tag - 1 > items.size() - 1) {
        DebugLogger.error("PodcastGuru", "Adapter out of sync with selected episodes: " + this);
        return null;
      }
      if (tag != -1) {
        ListItem.EpisodeWithPodcast item = items.get(tag - 1).getEpisodeWithPodcast();
        if (item != null) {
          episodes.add(item.getEpisode());
        }
      }
    }
    return episodes;
  }

  public Set<Podcast> getSelectedPodcasts() {
    List<Integer> selectedTags = selection.getSelectedItems();
    // A HashSet, so several selected episodes of the same podcast add that podcast once.
    HashSet<Podcast> podcasts = new HashSet<>();
    for (int tag : selectedTags) {
      if (tag - 1 > items.size() - 1) {
        DebugLogger.error("PodcastGuru", "Adapter out of sync with selected episodes: " + this);
        return null;
      }
      if (tag != -1) {
        ListItem.EpisodeWithPodcast item = items.get(tag - 1).getEpisodeWithPodcast();
        if (item != null) {
          podcasts.add(item.getPodcast());
        }
      }
    }
    return podcasts;
  }

  public int getSelectionCount() {
    return selection.getSelectedCount();
  }

  /**
   * Returns the live list; changing it directly does not notify the RecyclerView.
   */
  public ArrayList<ListItem> getItems() {
    return items;
  }

  public List<Episode> getEpisodes() {
    List<Episode> episodes = new ArrayList<>();
    for (ListItem item : items) {
      if (item.getType() == ListItemType.episode) {
        episodes.add(item.getEpisodeWithPodcast().getEpisode());
      }
    }
    return episodes;
  }

  /**
   * Returns an index into items, not an adapter position, or -1 when no episode has that id;
   * callers add 1 before notifying.
   */
  public int findEpisodePosition(String episodeId) {
    for (int i = 0; i < items.size(); i++) {
      ListItem item = items.get(i);
      if (item.getType() == ListItemType.episode) {
        if (item.getEpisodeWithPodcast().getEpisode().getEpisodeId().equals(episodeId)) {
          return i;
        }
      }
    }
    return -1;
  }

  public void markEpisodeAsPlayed(String episodeId) {
    int pos = findEpisodePosition(episodeId);
    if (pos != -1) {
      ListItem item = items.get(pos);
      Episode episode = item.getEpisodeWithPodcast().getEpisode();
      episode.setExhausted(true);
      selection.notifyEpisodeUpdated(episode);
    }
  }

  /**
   * Does nothing if a selection is already active; otherwise binds the pressed holder into the
   * tracker and rebinds every row so all of them show their selection state.
   */
  public void startSelection(RecyclerView.ViewHolder holder) {
    if (selection.hasSelection()) {
      return;
    }
    selection.bindViewHolder(holder);
    notifyDataSetChanged();
    listener.onSelectionModeStarted();
  }

  /**
   * Only has an effect during an active selection, and touches episode rows only, passing adapter
   * positions: an episode at items index 2 is set at position 3.
   */
  public void setAllSelected(boolean show) {
    if (!selection.hasSelection()) {
      return;
    }
    for (int i = 0; i < items.size(); i++) {
      ListItem item = items.get(i);
      if (item.getType() == ListItemType.episode) {
        selection.setSelected(i + 1, show);
      }
    }
  }

  public void setSelectedEpisodeIds(String[] episodeIds) {
    selection.setTags(episodeIds);
    notifyDataSetChanged();
  }

  public void updateEpisodeProgress(String episodeId, int percentComplete, long bytesDownloaded) {
    // The previous name is read before setIdentity replaces it, so both the newly tracked row and
    // the previously tracked row are refreshed.
    String oldEpisodeId = selection.getName();
    selection.setIdentity(episodeId, percentComplete, bytesDownloaded);
    int pos = findEpisodePosition(episodeId);
    int oldPos = findEpisodePosition(oldEpisodeId);

    if (pos != -1) {
      notifyItemChanged(1 + pos);
    }

    if (oldPos != -1) {
      notifyItemChanged(1 + oldPos);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    switch (viewType) {
      case 0:
        // Main header.
        View mainHeader =
            inflater.inflate(R.layout.podchaser_list_main_header_item, parent, false);
        return new HeaderViewHolder(mainHeader);
      case 1:
        // Heading.
        View heading = inflater.inflate(R.layout.podchaser_list_heading_item, parent, false);
        return new HeadingViewHolder(heading);
      case 2:
        // Podcast.
        View podcast = inflater.inflate(R.layout.podchaser_list_podcast_item, parent, false);
        return new PodcastViewHolder(podcast);
      case 3:
        // Episode.
        View episode = inflater.inflate(R.layout.podchaser_list_episode_item, parent, false);
        EpisodeViewHolder holder =
            new EpisodeViewHolder(
                episode, recycledViewPool, selection.getSelection());
        setupClickListeners(holder);
        return holder;
      default:
        throw new RuntimeException("Unsupported viewType: " + viewType);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (position == 0) {
      ((HeaderViewHolder) holder).bind(header);
    } else {
      ((ViewBinder) holder).bind(items.get(position - 1));
      // The last adapter position equals items.size(), so binding it reports the end of the list:
      // with 3 items, binding position 3 calls onListEnd. An empty items list never reaches this
      // branch.
      if (position == items.size()) {
        listener.onListEnd();
      }
      if (holder instanceof EpisodeViewHolder) {
        ((EpisodeViewHolder) holder).onRecycle();
      }
    }
  }

  public interface ViewBinder {
    void bind(ListItem item);
  }

  public static class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView descriptionView;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(ai.belmetor.library.R.id.title);
      descriptionView = itemView.findViewById(R.id.description);
    }

    public void bind(PodcastHeader header) {
      titleView.setText(header.getTitle());
      descriptionView.setText(header.getDescription());
    }
  }

  public static class HeadingViewHolder extends RecyclerView.ViewHolder implements ViewBinder {
    public final TextView titleView;
    public final TextView noteView;
    public final View noteLayout;

    public HeadingViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(ai.belmetor.library.R.id.title);
      noteView = itemView.findViewById(R.id.note);
      noteLayout = itemView.findViewById(R.id.note_layout);
    }

    @Override
    public void bind(ListItem item) {
      titleView.setText(item.getTitle());
      ListItem.Note note = item.getNote();
      if (note != null && !TextUtils.isEmpty(note.getText())) {
        noteLayout.setVisibility(View.VISIBLE);
        noteView.setText(note.getText());
      } else {
        noteLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * An inner class so the follow click can reach the adapter's listener and shared
   * selectedPodcastIds.
   */
  public class PodcastViewHolder extends PodcastBaseViewHolder implements ViewBinder {
    public final TextView noteView;
    public final View noteLayout;

    public PodcastViewHolder(View itemView) {
      super(itemView, false);
      noteView = itemView.findViewById(R.id.note);
      noteLayout = itemView.findViewById(R.id.note_layout);
    }

    @Override
    public void bind(ListItem item) {
      Podcast podcast = item.getPodcast();
      final String podcastId = podcast.getKey();
      ListItem.Note note = item.getNote();
      if (note != null && !TextUtils.isEmpty(note.getText())) {
        noteLayout.setVisibility(View.VISIBLE);
        noteView.setText(note.getText());
      } else {
        noteLayout.setVisibility(View.GONE);
      }

      // The follow box starts checked when the podcast's key is in selectedPodcastIds.
      super.bind(
          new PodcastRowModel(
              podcast,
              selectedPodcastIds.contains(podcastId)),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              listener.onPodcastImageClicked(podcastImageView, podcast);
            }
          },
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Reads the box after the click has changed it, updates the shared id set to match,
              // then reports the same state.
              if (followCheckBox.isChecked()) {
                selectedPodcastIds.add(podcastId);
              } else {
                selectedPodcastIds.remove(podcastId);
              }
              listener.onPodcastFollowToggled(podcast, followCheckBox.isChecked());
            }
          });
    }
  }

  /**
   * An inner class so bind can register with the adapter's selection tracker; episode and podcast
   * are stored for the click listeners set up in setupClickListeners.
   */
  public class EpisodeViewHolder extends unnamed.EpisodeViewHolder
      implements ViewBinder {
    public final TextView noteView;
    public final View noteLayout;
    public Episode episode;
    public Podcast podcast;

    public EpisodeViewHolder(
        View itemView,
        EpisodeResources recycledViewPool,
        ItemListener listener) {
      super(itemView, recycledViewPool, listener);
      noteView = itemView.findViewById(R.id.note);
      noteLayout = itemView.findViewById(R.id.note_layout);
    }

    @Override
    public void bind(ListItem item) {
      ListItem.EpisodeWithPodcast holder = item.getEpisodeWithPodcast();
      episode = holder.getEpisode();
      podcast = holder.getPodcast();
      // Registers this holder with the tracker under the episode id before the base bind, so
      // tracker updates for that id can reach the current holder.
      selection.addItemCallback(this, episode.getEpisodeId());
      super.bind(episode, selection);

      ListItem.Note note = item.getNote();
      if (note != null && !TextUtils.isEmpty(note.getText())) {
        noteLayout.setVisibility(View.VISIBLE);
        noteView.setText(note.getText());
      } else {
        noteLayout.setVisibility(View.GONE);
      }
    }
  }
}
