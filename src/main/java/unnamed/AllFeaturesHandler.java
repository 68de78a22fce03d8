/*
 * A features list presenter whose keeps test accepts every feature, so no feature is left out.
 */
package unnamed;

public class AllFeaturesHandler extends FeaturesListPresenter {
    public AllFeaturesHandler(FeaturesListView view, SelectionWrapper wrapper) {
        super(view, wrapper);
    }

    @Override
    public boolean keeps(Feature feature) {
        return true;
    }
}
