/*
 * Mutable holder for a feed item's title, URL and author, whose setters accept any value, null
 * included.
 */
package unnamed;

public class FeedItem2 {

    public String title;
    public String url;

    public String author;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
