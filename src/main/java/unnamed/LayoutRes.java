/*
 * Static aliases for layout resource ids: the invocation dialog and its rows, a thanks screen,
 * feature rows, chat message layouts in outgoing and incoming variants for text, image, audio and
 * video, onboarding, a proactive dialog and disclaimer screens. InvocationItemsAdapter inflates
 * invocationItem from here. Each field only holds an R.layout value, and the private constructor
 * prevents instances.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class LayoutRes {
    public static final int invocationDialog = R.layout.ibg_invocation_dialog;
    public static final int invocationItem = R.layout.ibg_invocation_item;
    public static final int thanksLayout = R.layout.ibg_thanks_activity;
    public static final int feature_item = R.layout.belmetor_feature_item;
    public static final int message_text_out = R.layout.ibg_chat_message_text_out;
    public static final int message_text_in = R.layout.ibg_chat_message_text_in;
    public static final int message_image_out = R.layout.ibg_chat_message_image_out;
    public static final int message_image_in = R.layout.ibg_chat_message_image_in;
    public static final int message_audio_out = R.layout.ibg_chat_message_audio_out;
    public static final int message_audio_in = R.layout.ibg_chat_message_audio_in;
    public static final int message_video_out = R.layout.ibg_chat_message_video_out;
    public static final int message_video_in = R.layout.ibg_chat_message_video_in;
    public static final int lyt_onboarding = R.layout.ibg_onboarding;
    public static final int onboardingPage = R.layout.ibg_onboarding_page;
    public static final int proactive_dialog = R.layout.ibg_proactive_dialog;
    public static final int disclaimerList = R.layout.ibg_disclaimer_list;
    public static final int disclaimerDetails = R.layout.ibg_disclaimer_details;
    public static final int disclaimerItem = R.layout.ibg_disclaimer_item;

    private LayoutRes() {
    }
}
