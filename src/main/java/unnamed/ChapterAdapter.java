/*
 * Adapts a list of chapters to RecyclerView rows. Each row shows the start time formatted as
 * elapsed time, the title, an optional Glide-loaded image, and a link control shown only when a
 * URL exists. Taps go to the Listener: a row tap passes the chapter's start in seconds, an image
 * tap passes the chapter and its view, and a link tap passes the URL. Highlighting comes from
 * bindHighlight in the base adapter.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranerex.kitchensink.audio.chapter.AudioTrackChapter;
import com.dranerex.podcastguru.R;

import java.util.List;

/**
 * Rows of an episode's chapters: start time, title, image and link. Tapping a row plays from the
 * chapter's start; the highlighted row is the chapter playing.
 */
public class ChapterAdapter extends PlayingRowAdapter<ChapterAdapter.Holder> {

    public interface Listener {
        void onUrlClick(String url);

        void onChapterSelected(long startTimeSeconds);

        void onChapterImageClick(AudioTrackChapter chapter, ImageView imageView);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView time;
        public final TextView title;
        public final ImageView image;
        public final View link;

        public Holder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.chapter_time);
            title = itemView.findViewById(R.id.chapter_title);
            image = itemView.findViewById(R.id.chapter_image);
            link = itemView.findViewById(R.id.chapter_link);
        }
    }

    public final List<AudioTrackChapter> chapters;
    public final Listener listener;

    public ChapterAdapter(Context context, List<AudioTrackChapter> chapters, Listener listener) {
        super(context);
        this.chapters = chapters;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AudioTrackChapter chapter = chapters.get(position);
        // The start is truncated to whole seconds; e.g. 83.9 becomes 83, shown as 01:23 and passed
        // on tap.
        long startSeconds = (long) chapter.getStartTime();
        holder.time.setText(DateUtils.formatElapsedTime(startSeconds));
        holder.title.setText(chapter.getTitle());
        bindHighlight(holder, position);
        holder.itemView.setOnClickListener(v -> listener.onChapterSelected(startSeconds));
        // Both branches set visibility and the click listener, because recycled holders keep the
        // previous row's state.
        if (TextUtils.isEmpty(chapter.getImg())) {
            holder.image.setVisibility(View.GONE);
            holder.image.setOnClickListener(null);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // A failed load shows the no_album_art drawable instead of an empty image.
            Glide.with(context).load(chapter.getImg()).error(R.drawable.no_album_art).into(holder.image);
            holder.image.setOnClickListener(v -> listener.onChapterImageClick(chapter, holder.image));
        }
        holder.link.setVisibility(TextUtils.isEmpty(chapter.getUrl()) ? View.GONE : View.VISIBLE);
        // The listener is set even when the link is hidden, since a hidden view gets no taps.
        holder.link.setOnClickListener(v -> listener.onUrlClick(chapter.getUrl()));
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows instead of failing.
        return chapters == null ? 0 : chapters.size();
    }
}
