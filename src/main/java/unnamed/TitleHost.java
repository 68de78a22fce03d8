package unnamed;

/**
 * A screen whose title a fragment it hosts may change while it shows.
 */
public interface TitleHost {
    String getName();

    void setName(String name);
}
