/*
 * A route button whose dialog can be switched off: setCanShowDialog toggles a flag that showDialog
 * checks before anything else.
 */
package com.dranerex.podcastguru.cast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;

public class PgMediaRouteButton extends MediaRouteButton {

    private boolean canShowDialog = true;

    public PgMediaRouteButton(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PgMediaRouteButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PgMediaRouteButton(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean showDialog() {
        // Only show the route dialog while it is allowed
        if (!canShowDialog) {
            return false;
        }

        return super.showDialog();
    }

    public void setCanShowDialog(boolean canShow) {
        canShowDialog = canShow;
    }
}
