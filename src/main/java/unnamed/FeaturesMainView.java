/*
 * Actions the main features screen offers: closing it and opening the new-feature form.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

public interface FeaturesMainView extends BaseContract.View {
    void close();

    void openNewFeature();
}
