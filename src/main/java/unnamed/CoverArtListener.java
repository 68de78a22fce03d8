/*
 * Colors the podcast title container from a loaded cover-art bitmap; it is a Glide request
 * listener that PodcastDetailsController.bind attaches. On success it takes the dominant palette
 * color and caches it under the hash of the podcast owner string, so later binds skip palette
 * generation. On failure it falls back to the default color and logs. Both paths post their view
 * work to the UI thread through the controller's activity. Both return false, so Glide still
 * delivers the bitmap or error drawable to its target.
 */
package unnamed;

import android.graphics.Bitmap;

import com.dranerex.podcastguru.fragment.base.BaseSequentialEpisodeListFragment;
import com.dranerex.podcastguru.model.Podcast;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import androidx.palette.graphics.Palette;
import com.dranerex.podcastguru.manager.ColorCacheManager;

public class CoverArtListener implements RequestListener {
    private final PodcastDetailsController controller;
    private final int defaultColor;
    private final Podcast podcast;

    public CoverArtListener(PodcastDetailsController controller, int defaultColor, Podcast podcast) {
        this.controller = controller;
        this.defaultColor = defaultColor;
        this.podcast = podcast;
    }

    @Override
    public boolean onResourceReady(
            Object resource,
            Object o, Target target,
            DataSource dataSource,
            boolean b) {
        // The cast relies on the request being built with asBitmap(), as bind does; any other
        // resource type would throw ClassCastException here.
        return applyPaletteColor((Bitmap) resource, o, target, dataSource, b);
    }

    @Override
    public boolean onLoadFailed(
            GlideException e,
            Object model,
            Target target,
            boolean first) {
        controller.getActivity().runOnUiThread(() -> {
            controller.getTitleContainer().setBackgroundColor(defaultColor);
            DebugLogger.error("PodcastGuru", "Failed to load image: " + BaseSequentialEpisodeListFragment.class.getSimpleName() + ".displayEpisodeDetails()!");
        });
        return false;
    }

    public boolean applyPaletteColor(
            Bitmap bitmap,
            Object o, Target target,
            DataSource dataSource,
            boolean b) {

        controller.getActivity().runOnUiThread(() -> {
            ColorCacheManager colorCache = ColorCacheManager.getInstance(defaultColor);
            // Podcasts whose owner strings share a hash code share one cached color.
            int podcastOwnerHash = podcast.getOwner().hashCode();

            if (!colorCache.containsKey(podcastOwnerHash)) {
                // Palette generation runs on the UI thread, and only on a cache miss.
                Palette paletteColor = Palette.from(bitmap).generate();
                // getDominantColor returns defaultColor when the palette finds no dominant swatch.
                colorCache.putColor(podcastOwnerHash, paletteColor.getDominantColor(defaultColor));
            }
            controller.getTitleContainer().setBackgroundColor(colorCache.getColor(podcastOwnerHash));
        });
        return false;
    }
}
