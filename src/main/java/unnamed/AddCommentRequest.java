package unnamed;

/** A comment the user writes on a feature request. */
public class AddCommentRequest {
    public final long featureId;
    public final String title;
    public final String comment;
    public final String email;

    public AddCommentRequest(long featureId, String title, String comment, String email) {
        this.featureId = featureId;
        this.title = title;
        this.comment = comment;
        this.email = email;
    }
}
