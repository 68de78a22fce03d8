package unnamed;

/**
 * Callbacks to attach a visitor, draw a decoded resource and return a snapshot.
 */
public interface RenderHandler {
    void attach(Visitor visitor);

    void draw(DecodedResource decodedResource, DataSource2 dataSource2, boolean flag);

    Object snapshot();
}
