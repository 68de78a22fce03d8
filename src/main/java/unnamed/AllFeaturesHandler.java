package unnamed;

public class AllFeaturesHandler extends FeaturesListPresenter {
    public AllFeaturesHandler(PodcastListView view, SelectionWrapper wrapper) {
        super(view, wrapper);
    }

    @Override
    public boolean keeps(Feature feature) {
        return true;
    }
}
