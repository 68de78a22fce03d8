/*
 * Keeps play, pause, stop and download drawables, created on demand, and three date formats for
 * the rows of one list to share. Each getter loads its drawable on the first call and returns that
 * same instance afterwards. The downloaded variants are mutated copies tinted with the accent
 * colour, so the plain icons keep their look. The formats use the default locale as it was when
 * the object was built.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dranerex.podcastguru.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Icons and date formats shared by the episode rows of one list. Icons of downloaded episodes are
 * tinted with the accent colour.
 */
public class EpisodeResources {
    /**
     * Month and day only, for example "Mar 5" in an English locale; the year comes separately from
     * yearFormat.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
    private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private Drawable playIcon, pauseIcon, stopIcon, downloadIcon;
    private Drawable playDownloadedIcon, pauseDownloadedIcon, stopDownloadedIcon;

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public SimpleDateFormat getYearFormat() {
        return yearFormat;
    }

    public DateFormat getTimeFormat() {
        return timeFormat;
    }

    public Drawable getPlayIcon(Context context) {
        // The context of the first call loads the drawable, and later calls ignore the context
        // they pass.
        if (playIcon == null) playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play);
        return playIcon;
    }

    public Drawable getPauseIcon(Context context) {
        if (pauseIcon == null) pauseIcon = ContextCompat.getDrawable(context, R.drawable.ic_pause);
        return pauseIcon;
    }

    public Drawable getStopIcon(Context context) {
        if (stopIcon == null) stopIcon = ContextCompat.getDrawable(context, R.drawable.ic_stop);
        return stopIcon;
    }

    public Drawable getDownloadIcon(Context context) {
        if (downloadIcon == null) downloadIcon = ContextCompat.getDrawable(context, R.drawable.ic_state_download_off);
        return downloadIcon;
    }

    public Drawable getPlayDownloadedIcon(Context context) {
        if (playDownloadedIcon == null) playDownloadedIcon = tinted(context, R.drawable.ic_play);
        return playDownloadedIcon;
    }

    public Drawable getPauseDownloadedIcon(Context context) {
        if (pauseDownloadedIcon == null) pauseDownloadedIcon = tinted(context, R.drawable.ic_pause);
        return pauseDownloadedIcon;
    }

    public Drawable getStopDownloadedIcon(Context context) {
        if (stopDownloadedIcon == null) stopDownloadedIcon = tinted(context, R.drawable.ic_stop);
        return stopDownloadedIcon;
    }

    private static Drawable tinted(Context context, int resId) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource, such as playIcon.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, resId).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.accent_material_dark));
        return drawable;
    }
}
