/*
 * Fixed list of nineteen top-level directory genres. Each has a numeric directory id, a string
 * resource for its shown name and the English category name used in feeds and directory results.
 * parse maps a stored category string, either the name or the id in text form, back to its genre.
 */
package unnamed;

import com.dranerex.podcastguru.R;

import java.util.Locale;

/**
 * A top-level podcast directory genre: its directory id, its localized name and the category name
 * that feeds and directory results carry.
 */
public enum Genre {
    ARTS(1301, R.string.genre_arts, "Arts"),
    BUSINESS(1321, R.string.genre_business, "Business"),
    COMEDY(1303, R.string.genre_comedy, "Comedy"),
    EDUCATION(1304, R.string.genre_education, "Education"),
    FICTION(1483, R.string.genre_fiction, "Fiction"),
    GOVERNMENT(1511, R.string.genre_government, "Government"),
    HEALTH_FITNESS(1512, R.string.genre_health_fitness, "Health & Fitness"),
    HISTORY(1487, R.string.genre_history, "History"),
    KIDS_FAMILY(1305, R.string.genre_kids_family, "Kids & Family"),
    LEISURE(1502, R.string.genre_leisure, "Leisure"),
    MUSIC(1310, R.string.genre_music, "Music"),
    NEWS(1489, R.string.genre_news, "News"),
    RELIGION_SPIRITUALITY(1314, R.string.genre_religion_spirituality, "Religion & Spirituality"),
    SCIENCE(1533, R.string.genre_science, "Science"),
    SOCIETY_CULTURE(1324, R.string.genre_society_culture, "Society & Culture"),
    SPORTS(1545, R.string.genre_sports, "Sports"),
    TECHNOLOGY(1318, R.string.genre_technology, "Technology"),
    TRUE_CRIME(1488, R.string.genre_true_crime, "True Crime"),
    TV_FILM(1309, R.string.genre_tv_film, "TV & Film");

    /**
     * Cached once, because values() returns a new array copy on every call and parse scans the
     * genres each time.
     */
    public static final Genre[] GENRES = values();

    public final int id;
    public final int nameResId;
    public final String categoryName;

    Genre(int id, int nameResId, String categoryName) {
        this.id = id;
        this.nameResId = nameResId;
        this.categoryName = categoryName;
    }

    public int getId() {
        return id;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * The genre for a category name or directory genre id as stored with a podcast, or null.
     */
    public static Genre parse(String category) {
        if (category == null) {
            return null;
        }
        // Trimming and lowercasing both sides makes the match ignore case and surrounding spaces.
        // For example, " health & fitness " and "1512" both return HEALTH_FITNESS; digits are
        // unchanged by lowercasing.
        String name = category.trim().toLowerCase(Locale.ROOT);
        for (Genre genre : GENRES) {
            if (genre.categoryName.toLowerCase(Locale.ROOT).equals(name) || String.valueOf(genre.id).equals(name)) {
                return genre;
            }
        }
        // Unknown names and ids return null rather than a default genre.
        return null;
    }
}
