/*
 * Keeps a click listener and a dialog-allowed flag, and applies both to the route button it
 * creates and, through the setters, to a button that already exists.
 */
package com.dranerex.podcastguru.cast;

import android.content.Context;
import android.view.View;

import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

/**
 * Extends MediaRouteActionProvider so clicks on the route button can be intercepted and
 * showing the route dialog can be switched off.
 */
public class PgMediaRouteActionProvider extends MediaRouteActionProvider {

    /**
     * Stored so that a button created later in onCreateMediaRouteButton gets it too; null leaves
     * the button's default click handling.
     */
    private View.OnClickListener clickListener;
    private boolean canShowDialog = true;

    public PgMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        MediaRouteButton routeButton = new PgMediaRouteButton(getContext());
        if (clickListener != null) {
            routeButton.setOnClickListener(clickListener);
        }

        if (routeButton instanceof PgMediaRouteButton) {
            ((PgMediaRouteButton) routeButton).setCanShowDialog(canShowDialog);
        }

        return routeButton;
    }

    /**
     * The cast relies on the current button having been made by onCreateMediaRouteButton, which
     * always builds a PgMediaRouteButton.
     */
    public void setCanShowDialog(boolean canShow) {
        this.canShowDialog = canShow;
        if (getMediaRouteButton() != null) {
            ((PgMediaRouteButton) getMediaRouteButton()).setCanShowDialog(this.canShowDialog);
        }
    }

    public void setMediaRouteButtonClickListener(View.OnClickListener listener) {
        clickListener = listener;
        if (getMediaRouteButton() != null) {
            getMediaRouteButton().setOnClickListener(listener);
        }
    }

    /**
     * Does nothing before a button exists; the button itself refuses when its dialog is switched
     * off.
     */
    public void showDialog() {
        if (getMediaRouteButton() != null) {
            getMediaRouteButton().showDialog();
        }
    }

}
