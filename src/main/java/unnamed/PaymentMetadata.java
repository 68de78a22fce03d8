package unnamed;

import org.json.JSONObject;

/**
 * The boost metadata record stored on the metadata server: its id (sent with each transaction),
 * the URL that keysends carry as metadata_url, and a short label used in lnurlp comments.
 */
public class PaymentMetadata {
    public final String id;
    public final String url;
    public final String label;

    public PaymentMetadata(String id, String url, String label) {
        this.id = id;
        this.url = url;
        this.label = label;
    }

    public static PaymentMetadata fromJson(JSONObject json) {
        return new PaymentMetadata(JsonStringReader.getStringOrNull(json, "id"),
                JsonStringReader.getStringOrNull(json, "url"), JsonStringReader.getStringOrNull(json, "label"));
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }
}
