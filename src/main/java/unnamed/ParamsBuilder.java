package unnamed;

/**
 * Holder whose setters return this so calls can be chained. The fields are public, so the setters
 * can be bypassed.
 */
public class ParamsBuilder {
    /**
     * Nothing is validated, and any field left unset stays null.
     */
    public String name;
    public String label;
    public String id;
    public String content;
    public String type;
    public String url;
    public String getLabel() {
        return label;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public ParamsBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public ParamsBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public ParamsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ParamsBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public ParamsBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public ParamsBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
}
