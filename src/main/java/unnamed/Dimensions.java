package unnamed;

/**
 * Integer width and the toolbar's bottom edge, which getToolbarBottom returns.
 */
public interface Dimensions {
    int getToolbarBottom();

    int getWidth();
}
