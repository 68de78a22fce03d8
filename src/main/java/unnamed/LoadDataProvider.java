/*
 * Abstract source that reports whether it handles a model and builds an array of LoadData for it.
 */
package unnamed;

public abstract class LoadDataProvider {
    public abstract boolean canHandle(final Object model);

    public abstract LoadData[] buildLoaders(final Object model);
}
