package unnamed;

/**
 * The signed-in user's own review text and rating of a podcast or episode, with its Podchaser id.
 */
public class UserRating {
    public final String id;
    public final String reviewText;
    public final Integer rating;

    public UserRating(String id, String reviewText, Integer rating) {
        this.id = id;
        this.reviewText = reviewText;
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public String getReviewText() {
        return reviewText;
    }

    public Integer getRating() {
        return rating;
    }
}
