/*
 * Adapter that lazily creates a platform VolumeProvider from the stored control type, maximum,
 * current volume and tag. It forwards the platform's adjust and set callbacks to this class's
 * abstract methods. setCurrentVolume updates the stored value and pushes it to the provider.
 */
package unnamed;

import android.media.VolumeProvider;
import android.os.Build;

public abstract class VolumeProviderCompat {
    public final int maxVolume;
    public final int volumeControl;
    public int currentVolume;
    public final String tag;
    public VolumeProvider volumeProvider;

    public VolumeProviderCompat(int control, int maxVol, int currentVol, String tag) {
        super();
        this.volumeControl = control;
        this.maxVolume = maxVol;
        this.currentVolume = currentVol;
        this.tag = tag;
    }

    /**
     * Creates the provider once and then returns the cached one. It uses the values held at the
     * first call, so later volume changes reach it only through setCurrentVolume.
     */
    public Object getVolumeProvider() {
        if(this.volumeProvider == null) {
            // From API 30 the platform constructor also takes a control id string, so the tag is
            // passed; older versions drop it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                this.volumeProvider = new VolumeProvider(this.volumeControl, this.maxVolume, this.currentVolume, this.tag) {
                    @Override  // android.media.VolumeProvider
                    public void onAdjustVolume(int direction) {
                        VolumeProviderCompat.this.onAdjustVolume(direction);
                    }

                    @Override  // android.media.VolumeProvider
                    public void onSetVolumeTo(int volume) {
                        VolumeProviderCompat.this.onSetVolumeTo(volume);
                    }
                };
            }
            else {
                this.volumeProvider = new VolumeProvider(this.volumeControl, this.maxVolume, this.currentVolume) {
                    @Override  // android.media.VolumeProvider
                    public void onAdjustVolume(int direction) {
                        VolumeProviderCompat.this.onAdjustVolume(direction);
                    }

                    @Override  // android.media.VolumeProvider
                    public void onSetVolumeTo(int volume) {
                        VolumeProviderCompat.this.onSetVolumeTo(volume);
                    }
                };
            }
        }

        return this.volumeProvider;
    }

    public abstract void onAdjustVolume(int direction);

    public abstract void onSetVolumeTo(int volume);

    public final void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
        // Calls getVolumeProvider, so the provider is created here if it does not exist yet.
        VolumeApi.applyCurrentVolume(((VolumeProvider)this.getVolumeProvider()), currentVolume);
    }

    /**
     * Static helper that sets the current volume on a platform provider.
     */
    public abstract static class VolumeApi {
        public static void applyCurrentVolume(VolumeProvider volumeProvider, int currentVolume) {
            volumeProvider.setCurrentVolume(currentVolume);
        }
    }
}
