package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.graphics.Bitmap;

class ArtworkLoadListener implements w2.g_2 {
    final BaseAudioFragment fragment;

    ArtworkLoadListener(BaseAudioFragment fragment) {
        this.fragment = fragment;
    }
    public boolean buildPalette(Bitmap bitmap, Object model, x2.i_2 target, e2.a_2 dataSource, boolean isFirstResource) {
        // Generate a palette from the loaded bitmap and hand it to the fragment
        l0.b_2 palette = l0.b_2.b(bitmap).a();

        // The palette is handed over on the UI thread, skipped if the fragment is
        // no longer attached.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.onPaletteReady(palette));
        }

        return false;
    }

    @Override
    public boolean d(Object resource, Object model, x2.i_2 target, e2.a_2 dataSource, boolean isFirstResource) {
        // Assumes the delivered resource is a Bitmap; any other type throws ClassCastException.
        return buildPalette((Bitmap)resource, model, target, dataSource, isFirstResource);
    }

    @Override
    public boolean e(g2.q_2 e, Object model, x2.i_2 target, boolean isFirstResource) {
        // This path reports through onArtworkLoaded, never onPaletteReady, and is skipped too if
        // the fragment is no longer attached.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.onArtworkLoaded());
        }
        return false;
    }
}
