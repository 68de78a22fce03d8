/*
 * Gives short static names to the app's belmetor layout resource ids, so screens can refer to them
 * through this class. The private constructor prevents instances.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class LayoutIds {
    public static final int activity_features_request = R.layout.belmetor_activity_features_request;
    public static final int featureBase = R.layout.belmetor_feature_base;
    public static final int featuresMain = R.layout.belmetor_features_main;
    public static final int featuresList = R.layout.belmetor_features_list;
    public static final int newFeatureLayout = R.layout.belmetor_new_feature;
    public static final int spinnerItem = R.layout.belmetor_spinner_item;
    public static final int spinnerDropdownItem = R.layout.belmetor_spinner_dropdown_item;

    public static final int featureDetails = R.layout.belmetor_feature_details;
    public static final int fragment_add_comment = R.layout.belmetor_add_comment;

    private LayoutIds() {
    }
}
