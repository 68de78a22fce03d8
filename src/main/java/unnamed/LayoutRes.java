package unnamed;

import com.dranerex.podcastguru.R;

public final class LayoutRes {
    public static final int invocationDialog = R.layout.ibg_invocation_dialog;
    public static final int invocationItem = R.layout.ibg_invocation_item;
    public static final int thanksLayout = R.layout.ibg_thanks_activity;
    public static final int feature_item = R.layout.belmetor_feature_item;

    private LayoutRes() {
    }
}
