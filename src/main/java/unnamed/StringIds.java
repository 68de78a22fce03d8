/*
 * Collects string resource ids under other names. They are compile-time ints taken from R, hold no
 * text themselves, and nothing in this class resolves them.
 */
package unnamed;

import com.dranerex.podcastguru.R;

public final class StringIds {
    public static final int titleContentDescription = R.string.ibg_invocation_title_description;
    public static final int headerCountContentDescription = R.string.ibg_invocation_header_count_description;
    public static final int listAccessibilityHint = R.string.ibg_invocation_list_hint;
    public static final int successHeader = R.string.ibg_success_header;
    public static final int reportSentMessage = R.string.ibg_report_sent;
    public static final int successAnnouncement = R.string.ibg_success_announcement;
    public static final int force_restarts_value = R.string.ibg_proactive_force_restarts_title;
    public static final int proactive_modal_message = R.string.ibg_proactive_modal_message;
    public static final int cancel = R.string.ibg_cancel;
    public static final int send = R.string.ibg_send;
    public static final int disclaimerListTitle = R.string.ibg_disclaimer_list_title;

    /**
     * A private constructor, since only the static fields are meant to be used.
     */
    private StringIds() {
    }
}
