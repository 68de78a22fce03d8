package unnamed;

import java.io.Serializable;

/**
 * One kind of data a report includes: its name, a short value, and the full details if any.
 */
public final class Disclaimer implements Serializable {
    public final String key;
    public final String value;
    public final String details;

    public Disclaimer(String key, String value, String details) {
        this.key = key;
        this.value = value;
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public boolean hasDetails() {
        return details != null && !details.isEmpty();
    }
}
