/*
 * Forwards the main features screen's actions to its view. openSearch calls openNewFeature and
 * loadFeatures calls close, and each call is skipped when view.get() returns null.
 */
package unnamed;

import ai.belmetor.library.core.ui.BasePresenter;

public class FeaturesMainPresenter extends BasePresenter {
    public FeaturesMainPresenter(FeaturesMainView view) {
        super(view);
    }

    public void openSearch() {
        FeaturesMainView view = (FeaturesMainView) this.view.get();
        if (view != null) {
            view.openNewFeature();
        }
    }

    // The toolbar's leading action: leaves the feature requests.
    public void loadFeatures() {
        FeaturesMainView view = (FeaturesMainView) this.view.get();
        if (view != null) {
            view.close();
        }
    }
}
