package unnamed;

import com.dranerex.podcastguru.R;

/**
 * A selectable podcast region; its string resource holds the region code stored in settings.
 */
public enum PodcastRegion {
    US(R.string.region_us);

    private final int resId;

    PodcastRegion(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
