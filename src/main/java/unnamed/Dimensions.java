package unnamed;

/**
 * Integer width and height. The height accessor is named getHeight2.
 */
public interface Dimensions {
    int getHeight2();

    int getWidth();
}
