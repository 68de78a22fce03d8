package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Podchaser list as the lists queries return it: id, title, description, its first owner and
 * the artwork of its first items.
 */
public class PodcastHeader implements Serializable {
    public final String id;
    public final String title;
    public final String description;
    public final LabelSet owner;
    public final ArrayList<String> imageUrls;

    public PodcastHeader(String id, String title, String description, LabelSet owner, ArrayList<String> imageUrls) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.owner = owner;
        this.imageUrls = imageUrls;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public LabelSet getOwner() {
        return owner;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }
}
