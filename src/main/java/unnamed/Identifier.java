/*
 * A Podchaser creator as the credits queries return it: id, names, subtitles, location, bio,
 * image, birthday, profile URL and social links. Every field is a public final reference set once
 * in the constructor. Getters cover only some fields; the others are read directly. The class is
 * Serializable, and the nested SocialLinks is too, so a whole Identifier can be written with
 * default Java serialization, which needs every non-transient field to be serializable.
 */
package unnamed;

import java.io.Serializable;

/**
 * A Podchaser creator: pcid, names, texts and links as the credits queries return them.
 */
public class Identifier implements Serializable {
    public final String id;
    public final String name;
    public final String informalName;
    public final String subtitleShort;
    public final String subtitle;
    public final String location;
    public final String bio;
    public final String imageUrl;
    /**
     * Kept as the string the query returned; it is not parsed into a date.
     */
    public final String birthday;
    public final String url;
    public final SocialLinks socialLinks;

    public Identifier(String id, String name, String informalName, String subtitleShort, String subtitle, String location,
                      String bio, String imageUrl, String birthday, String url, SocialLinks socialLinks) {
        this.id = id;
        this.name = name;
        this.informalName = informalName;
        this.subtitleShort = subtitleShort;
        this.subtitle = subtitle;
        this.location = location;
        this.bio = bio;
        this.imageUrl = imageUrl;
        this.birthday = birthday;
        this.url = url;
        this.socialLinks = socialLinks;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBio() {
        return bio;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The creator's Twitter and Wikipedia links. Separate from Identifier, but Serializable too so
     * that it can be serialized along with it.
     */
    public static class SocialLinks implements Serializable {
        public final String twitter;
        public final String wikipedia;

        public SocialLinks(String twitter, String wikipedia) {
            this.twitter = twitter;
            this.wikipedia = wikipedia;
        }
    }
}
