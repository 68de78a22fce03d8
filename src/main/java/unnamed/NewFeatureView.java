/*
 * Declares what the presenter asks of the new-feature form screen: reading its fields, filling in
 * and configuring the email inputs, navigating, and showing a toast by resource id.
 */
package unnamed;

import ai.belmetor.library.core.ui.BaseContract;

public interface NewFeatureView extends BaseContract.View {
    void navigateBack();

    void goBackToFeatures();

    void openFeatureDetails();

    void hideSecondaryViews();

    void hideEmailFields();

    void setEmailRequired(boolean isMandatory);

    String getDescription();

    void setNameText(String name);

    void setEmailText(String email);

    void showToast(int messageRes);

    String getName();

    String getEmail();

    String getTitle();

    String validateEmail();
}
