/*
 * Holds five optional strings that describe one item and can be serialized; the copy constructor
 * duplicates another set field by field, and getDisplayName picks one label to show.
 */
package unnamed;

import java.io.Serializable;

public class LabelSet implements Serializable {
    public final String code;

    public final String title;

    public final String subtitle;

    public final String description;

    public final String fallbackName;

    /**
     * The parameter order puts fallbackName before description, unlike the field order.
     */
    public LabelSet(String code, String title, String subtitle, String fallbackName, String description) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.fallbackName = fallbackName;
        this.description = description;
    }

    public LabelSet(LabelSet otherLabelSet) {
        this(otherLabelSet.code, otherLabelSet.title, otherLabelSet.subtitle, otherLabelSet.fallbackName, otherLabelSet.description);
    }

    public String getCode() {
        return this.code;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Takes the first non-null of title, subtitle and fallbackName; an empty title still wins
     * because only null is checked.
     */
    public String getDisplayName() {
        String title = this.title;
        if (title != null) {
            return title;
        }
        String subtitle = this.subtitle;
        if (subtitle != null) {
            return subtitle;
        }
        return fallbackName;

    }

}
