/*
 * A features list that keeps only the features whose creator uuid matches this install's user
 * uuid.
 */
package unnamed;

/** The features this install posted. */
public class FlaggedHandler extends FeaturesListPresenter {
    public FlaggedHandler(FeaturesListView view, SelectionWrapper wrapper) {
        super(view, wrapper);
    }

    @Override
    public boolean keeps(Feature feature) {
        return FeatureFlags.getUserUuid().equals(feature.creatorUuid);
    }
}
