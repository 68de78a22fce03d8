/*
 * Shows reviews in a RecyclerView from its own copy of the list, appending pages through
 * addReviews as they arrive. Binding a row fills the user name, avatar, rating, text and date,
 * tells the listener when the last row is bound, and shows a delete button only on a sent review
 * whose user code matches currentUserId. prependReview puts a review first and sets hasOwnReview,
 * after which addReviews drops the current user's reviews from incoming pages so that review
 * appears once. setCurrentUserId rebinds every row because the delete button depends on that id.
 */
package unnamed;

import com.bumptech.glide.Glide;

import kotlin.reflect.KProperty;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ReviewAdapter extends RecyclerView.Adapter {

    /**
     * One medium-style date formatter for the default locale, shared by every adapter for both the
     * posted and the edited date.
     */
    public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public interface ReviewListener {
        void onLastItem();
        void onUserClick(LabelSet labelSet);
        void onDeleteClick();
    }

    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        public final ImageView userImage;
        public final TextView userName;
        public final RatingBar ratingBar;
        public final TextView reviewContent;
        public final TextView reviewDate;
        public final ImageButton deleteButton;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.user_image);
            userName = itemView.findViewById(R.id.user_name);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            reviewContent = itemView.findViewById(R.id.review_content);
            reviewDate = itemView.findViewById(R.id.review_date);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }

    public final ArrayList<Review> reviews;
    public String currentUserId;
    public final ReviewListener listener;
    /**
     * Becomes true in prependReview and is never reset here; while true and an id is set,
     * addReviews filters out the current user's reviews.
     */
    public boolean hasOwnReview;

    public ReviewAdapter(List<Review> reviews, String currentUserId, ReviewListener listener) {
        // Copies the caller's list, so later appends and removals here leave it untouched.
        this.reviews = new ArrayList<>(reviews);
        this.currentUserId = currentUserId;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.reviews.size();
    }

    public void addReviews(List<Review> newReviews) {
        // the own review is already shown at the top
        if (this.hasOwnReview && currentUserId != null) {
           final ReviewAdapter thiss = this;
           // Reviews without a user are always kept; only those whose user code equals
           // currentUserId are dropped.
           newReviews = newReviews.stream().filter(r ->
                r.getUser() == null || !thiss.currentUserId.equals(r.getUser().getCode())
            ).collect(Collectors.toList());
        }

        // The insert starts at the old size and counts the filtered page; e.g. 10 rows plus 5 kept
        // reviews reports 5 items inserted at 10.
        int s = this.reviews.size();
        this.reviews.addAll(newReviews);
        this.notifyItemRangeInserted(s, newReviews.size());
    }

    public final String formatDate(Context context, Review review) {
        if (review.getDate() == null) {
            return "";
        }
        String d = dateFormat.format(review.getDate());
        // The edited part is left out when there is no edit date, it equals the post date, or both
        // format to the same medium date text, so a same-day edit shows one date.
        if (review.getEditedDate() == null || review.getEditedDate().equals(review.getDate())||
                dateFormat.format(review.getEditedDate()).equals(d)) {
            return d;
        }
        // Otherwise the formatted edit date is filled into the edited_time string resource and
        // appended after a space.
        String t = String.format(context.getString(R.string.edited_time), dateFormat.format(review.getEditedDate()));
        return d + " " + t;
    }

    public void bindReview(ReviewViewHolder viewHolder, int position) {
        Review review = this.reviews.get(position);
        final LabelSet labelSet = review.getUser();

        Context context = viewHolder.userImage.getContext();
        if (labelSet != null) {
            viewHolder.userName.setText(labelSet.getDisplayName());
            // The user's description is loaded as the avatar source, with the small podchaser
            // drawable shown while loading and on failure.
            Glide.with(context)
                    .load(labelSet.getDescription())
                    .error(R.drawable.ic_podchaser_small)
                    .placeholder(R.drawable.ic_podchaser_small)
                    .into(viewHolder.userImage);

            // One listener serves both the avatar and the name, passing the row's user to
            // onUserClick.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(labelSet);
                }
            };

            viewHolder.userImage.setOnClickListener(l);
            viewHolder.userName.setOnClickListener(l);
        } else {
            // Rows are recycled, so this branch clears the name and both click listeners left over
            // from a row bound earlier with a user.
            viewHolder.userName.setText("");
            Glide.with(context)
                    .load(R.drawable.ic_podchaser_small)
                    .into(viewHolder.userImage);

            viewHolder.userImage.setOnClickListener(null);
            viewHolder.userName.setOnClickListener(null);
        }

        // A null rating or one not above zero hides the bar rather than showing empty stars.
        if (review.getRating() != null && review.getRating() > 0) {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setRating(review.getRating());
        } else {
            viewHolder.ratingBar.setVisibility(View.GONE);
        }

        viewHolder.reviewContent.setText(review.getContent());
        viewHolder.reviewDate.setText(formatDate(context, review));

        // KProperty the last row requests the next page.
        if (position == reviews.size() - 1) {
            listener.onLastItem();
        }

        // Delete is offered only when an id is set, the review has a user code equal to it, and
        // the review id is not "unsent".
        boolean isOwnReview = currentUserId != null &&
                review.getUser() != null &&
                review.getUser().getCode() != null &&
                currentUserId.equals(review.getUser().getCode()) &&
                !"unsent".equals(review.getId());

        viewHolder.deleteButton.setVisibility(isOwnReview ? View.VISIBLE : View.GONE);

        if (isOwnReview) {
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick();
                }
            });
        }
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_list_item, parent, false);
        return new ReviewViewHolder(v);
    }

    public void prependReview(Review newReview) {
        LabelSet l = newReview.getUser();
        // Reviews without a user code are ignored, so hasOwnReview is not set for them.
        if (l == null || l.getCode() == null) return;
        this.hasOwnReview = true;
        // Any earlier review with the same user code is removed before inserting at index 0, so
        // that user has a single row.
        reviews.removeIf(r -> r.getUser() != null && l.getCode().equals(r.getUser().getCode()));
        reviews.add(0, newReview);
        // A full refresh, since rows were both removed and shifted by the insertion.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReview((ReviewViewHolder) holder, position);
    }

    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
        notifyDataSetChanged();
    }
}
