/*
 * Base class for video screens built on the audio fragment base. It stores a playback position and
 * duration, reports whether the host is in picture-in-picture mode, and resizes the SurfaceView
 * supplied by the subclass. The view is resized so the whole video fits inside its container while
 * keeping the video's aspect ratio.
 */
package com.dranerex.podcastguru.fragment;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dranerex.podcastguru.fragment.base.BaseAudioFragment;

public abstract class BaseVideoFragment extends BaseAudioFragment {

    public long position;
    public long duration;

    /**
     * The ratio that limits the fit decides the layout. For example, a 1920x1080 container and a
     * 640x480 video give 1920/640=3 against 1080/480=2.25, so height limits: 1440x1080. A
     * 1080x1920 container and a 1920x1080 video give width 1080 and height 1080/1.78, about 607.
     */
    public void fitToAspectRatio(long videoWidth, long videoHeight) {

        // Zero or negative sizes would divide by zero in the ratio, so they are ignored.
        if (videoHeight < 1 || videoWidth < 1) {
            return;
        }

        View view = getSurfaceView();

        // If we have a parent that is a view, use that for the sizing.
        if (view.getParent() != null && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }

        int width = view.getWidth();
        int height = view.getHeight();

        float aspectRatio = ((float) videoWidth) / ((float) videoHeight);

        ViewGroup.LayoutParams params = getSurfaceView().getLayoutParams();
        if ((((float) width) / videoWidth) > (((float) height) / videoHeight)) {
            params.width = (int) (height * aspectRatio);
            params.height = height;
        } else {
            params.width = width;
            params.height = (int) (width / aspectRatio);
        }
        getSurfaceView().setLayoutParams(params);
    }

    public long getDuration() {
        return duration;
    }

    public long getPosition() {
        return position;
    }

    /**
     * A position of 0 or less counts as no saved position.
     */
    public boolean hasPosition() {
        return position > 0;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean isInPipMode() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.isInPictureInPictureMode();
        }
        return false;
    }

    public abstract SurfaceView getSurfaceView();
}
