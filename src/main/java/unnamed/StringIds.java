package unnamed;

import com.dranerex.podcastguru.R;

public final class StringIds {
    public static final int titleContentDescription = R.string.ibg_invocation_title_description;
    public static final int headerCountContentDescription = R.string.ibg_invocation_header_count_description;
    public static final int listAccessibilityHint = R.string.ibg_invocation_list_hint;
    public static final int successHeader = R.string.ibg_success_header;
    public static final int reportSentMessage = R.string.ibg_report_sent;
    public static final int successAnnouncement = R.string.ibg_success_announcement;

    private StringIds() {
    }
}
