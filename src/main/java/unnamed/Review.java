/*
 * Holds one review as final fields that the constructor sets once and getters read: the id, a
 * LabelSet for the reviewer, a rating, the text, and its posting and edit dates. The rating is a
 * boxed Integer, so callers must allow for null.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

/**
 * One Podchaser review. A review kept on the device before it is sent has the id "unsent".
 */
public class Review implements Serializable {
    public final String id;
    public final LabelSet user;
    public final Integer rating;
    public final String content;
    public final Date date;
    public final Date editedDate;

    public Review(String id, LabelSet user, Integer rating, String content, Date date, Date editedDate) {
        this.id = id;
        this.user = user;
        this.rating = rating;
        this.content = content;
        this.date = date;
        this.editedDate = editedDate;
    }

    public String getId() {
        return id;
    }

    public LabelSet getUser() {
        return user;
    }

    public Integer getRating() {
        return rating;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    public Date getEditedDate() {
        return editedDate;
    }
}
