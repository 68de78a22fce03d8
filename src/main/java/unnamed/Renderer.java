package unnamed;

/**
 * Transforms sizes, scales long values and exposes filters and a size.
 */
public interface Renderer {
   Point2 transformSize(Point2 size);

   long scaleLong(long value);

   Filter[] getFilters();

   long getSize();

   boolean accept(boolean value);
}
