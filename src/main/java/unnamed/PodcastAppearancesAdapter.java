/*
 * RecyclerView adapter that shows one grid cell per podcast a person appears in. updateAppearances
 * groups incoming entries by podcast id, either appending new groups or merging entries into
 * groups that already exist, and then sends the matching change notification. Binding fills the
 * role text, an episode-count plural, the title and Glide-loaded artwork, and sets a click
 * listener that passes the cell's artwork view and group to the listener. Each time the last
 * position is bound, the listener's onLastItemBound is called.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranerex.podcastguru.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class PodcastAppearancesAdapter extends RecyclerView.Adapter<PodcastAppearancesAdapter.AppearanceViewHolder> {
    public final AppearanceListener listener;
    /**
     * Holds one group per distinct podcast id, in the order each id was first seen.
     */
    public final ArrayList<AppearanceGroup> appearances = new ArrayList<>();

    public static class AppearanceGroup {
        /**
         * Mutable, because updateAppearances appends later entries for the same podcast; a group
         * always starts with one entry.
         */
        public final List<PodcastPersonEntry> episodes;

        public AppearanceGroup(PodcastPersonEntry podcastPersonEntry) {
            this.episodes = new ArrayList<>(Collections.singletonList(podcastPersonEntry));
        }

        public String getTitle(Context context) {
            // Null and empty names are dropped before CreatorRoles.formatRoles joins the rest,
            // since TextUtils.isEmpty treats null as empty.
            return CreatorRoles.formatRoles(context, this.episodes.stream().map(PodcastPersonEntry::getName)
                    .filter(s -> !TextUtils.isEmpty(s)).collect(Collectors.toList()));
        }

        public List<PodcastPersonEntry> getEpisodes() {
            return this.episodes;
        }

        public int getMaxEpisodeNumber() {
            // Example: entries with episode counts 3 and 12 give 12; orElse(0) applies only to an
            // empty list.
            return this.episodes.stream().mapToInt(PodcastPersonEntry::getEpisodeCount).max().orElse(0);
        }

        public PodcastPersonEntry.PodcastInfo getPodcastInfo() {
            // The first entry decides the podcast info; grouping by id means the other entries
            // share that id.
            return this.episodes.get(0).getPodcastInfo();
        }

        public List<String> getCreatorNames() {
            // Unlike getTitle, this keeps null and empty names.
            return (List) this.episodes.stream().map(PodcastPersonEntry::getName).collect(Collectors.toList());
        }
    }

    public interface AppearanceListener {
        void onItemClicked(ImageView imageView, AppearanceGroup appearanceGroup);

        void onLastItemBound();
    }

    public static class AppearanceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView artworkView;
        public final TextView episodeNumberView;
        public final TextView roleView;
        public final TextView titleView;

        public AppearanceViewHolder(View view) {
            super(view);
            this.artworkView = (ImageView) view.findViewById(ai.belmetor.library.R.id.image);
            this.titleView = (TextView) view.findViewById(R.id.podcast_title);
            this.roleView = (TextView) view.findViewById(R.id.creator_role);
            this.episodeNumberView = (TextView) view.findViewById(R.id.episode_number);
        }
    }

    public PodcastAppearancesAdapter(List<PodcastPersonEntry> list, AppearanceListener appearanceListener) {
        // Called with notifyChanges false, because no RecyclerView can be observing the adapter
        // while it is being constructed.
        updateAppearances(list, false);
        this.listener = appearanceListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.appearances.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public AppearanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppearanceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.podcast_appearance_grid_item, viewGroup, false));
    }

    // Groups entries by podcast; entries for an already listed podcast are merged into its group.
    public void updateAppearances(List<PodcastPersonEntry> list, boolean notifyChanges) {
        int size = this.appearances.size();
        // The id map is rebuilt from the current groups on every call, so entries arriving in a
        // later call still merge into earlier groups.
        HashMap<Object, AppearanceGroup> hashMap = new HashMap<>();
        for (AppearanceGroup group : this.appearances) {
            hashMap.put(group.getPodcastInfo().getId(), group);
        }
        boolean mergedIntoExisting = false;
        for (PodcastPersonEntry podcastPersonEntry : list) {
            PodcastPersonEntry.PodcastInfo podcastInfo = podcastPersonEntry.getPodcastInfo();
            // Entries without podcast info or without an id are skipped and never shown.
            if (podcastInfo != null && podcastInfo.getId() != null) {
                AppearanceGroup appearanceGroup = hashMap.get(podcastInfo.getId());
                if (appearanceGroup != null) {
                    appearanceGroup.getEpisodes().add(podcastPersonEntry);
                    mergedIntoExisting = true;
                    continue;
                }
                AppearanceGroup newGroup = new AppearanceGroup(podcastPersonEntry);
                this.appearances.add(newGroup);
                hashMap.put(podcastInfo.getId(), newGroup);
            }
        }
        if (notifyChanges) {
            // A merge changes rows that already exist, which a range-insert notice would not
            // cover, so a full refresh is sent instead.
            if (mergedIntoExisting) {
                notifyDataSetChanged();
                return;
            }
            // Example: 4 groups before and 2 new ones gives an insert at position 4 with count 2;
            // if nothing is new, the count is 0.
            notifyItemRangeInserted(size, this.appearances.size() - size);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(AppearanceViewHolder appearanceViewHolder, int i) {
        AppearanceGroup appearanceGroup = this.appearances.get(i);
        Context context = appearanceViewHolder.artworkView.getContext();
        appearanceViewHolder.roleView.setText(appearanceGroup.getTitle(context));
        int maxEpisodeNumber = appearanceGroup.getMaxEpisodeNumber();
        // A maximum of zero or below shows empty text instead of a plural string.
        String quantityString = maxEpisodeNumber > 0 ? appearanceViewHolder.episodeNumberView.getContext().getResources().getQuantityString(R.plurals.episodes, maxEpisodeNumber, Integer.valueOf(maxEpisodeNumber)) : "";
        appearanceViewHolder.episodeNumberView.setText(quantityString);
        PodcastPersonEntry.PodcastInfo podcastInfo = appearanceGroup.getPodcastInfo();
        // The listener is set again on every bind, so a recycled view reports the group it
        // currently shows.
        appearanceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                PodcastAppearancesAdapter.this.listener.onItemClicked(appearanceViewHolder.artworkView, appearanceGroup);
            }
        });
        // Groups created by updateAppearances have non-null info, so this path only logs an error
        // and shows empty text with the fallback artwork.
        if (podcastInfo == null) {
            appearanceViewHolder.titleView.setText("");
            Glide.with(context).load(R.drawable.no_album_art).into(appearanceViewHolder.artworkView);
            AppLog.error("PodcastGuru", "PodcastAppearancesAdapter: podcastInfo is null!");
        } else {
            appearanceViewHolder.titleView.setText(podcastInfo.getTitle());
            // The same fallback drawable is shown while loading and when the load fails.
            Glide.with(context).load(podcastInfo.getImageUrl()).error(R.drawable.no_album_art).placeholder(R.drawable.no_album_art).into(appearanceViewHolder.artworkView);
        }
        // Fires on every bind of the final position, including rebinds, so the listener may
        // receive it more than once.
        if (i == this.appearances.size() - 1) {
            this.listener.onLastItemBound();
        }
    }
}
