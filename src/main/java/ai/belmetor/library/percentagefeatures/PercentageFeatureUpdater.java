package ai.belmetor.library.percentagefeatures;

import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.MathUtils;

/**
 * Updates features that are reliant on percentage metrics. <p> The logic of this class takes the
 * values from the backend and then update the percentage value and enabledState associated with the
 * feature inside {@link SettingsManager} </p>
 */
public abstract class PercentageFeatureUpdater {
    public static void updatePercentageFeature(String featureName, double remotePercentageValue) {
        if (featureName == null || SettingsManager.getInstance() == null) {
            return;
        }

        PercentageFeature percentageFeature =
                SettingsManager.getInstance().getPercentageFeature(featureName);

        // A new random sdk value is drawn only while either stored value is 0. Once both are
        // nonzero, the device keeps its bucket across later remote updates.
        if (percentageFeature.getBeValue() == 0 || percentageFeature.getSdkValue() == 0) {
            percentageFeature.setSdkValue(MathUtils.generateRandomNumber(1.0));
        }

        // This is set after the check above, because that check must see the previous backend
        // value.
        percentageFeature.setBeValue(remotePercentageValue);

        // Example: a remote value of 0.3 enables sdk values up to 0.3. A remote value of 0 always
        // disables the feature.
        boolean enabledState =
                remotePercentageValue != 0 && percentageFeature.getSdkValue() <= remotePercentageValue;

        if (SettingsManager.getInstance() != null) {
            SettingsManager.getInstance().savePercentageFeature(featureName, percentageFeature);
            SettingsManager.getInstance().setFeatureEnabled(featureName, enabledState);
        }
    }
}
