/*
 * Interface for a renderer that is handed decoded resources along with their Glide DataSource.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;

public interface RenderHandler {
    void attach(Visitor visitor);

    void draw(DecodedResource decodedResource, DataSource dataSource, boolean flag);

    Object snapshot();
}
