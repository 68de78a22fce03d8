package ai.belmetor.library;

import ai.belmetor.library.model.SystemInfo;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.DeviceStateProvider;

import android.content.Context;

import java.lang.ref.WeakReference;

class DeviceInfoBuilder {
    /**
     * The reference is weak so the builder does not keep the Context alive.
     */
    private WeakReference<Context> contextRef;

    public DeviceInfoBuilder(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Builds a SystemInfo object from the SDK version, OS, free memory and app token.
     * The context reference is released afterwards.
     * @return SystemInfo
     */
    public SystemInfo build() {
        try {
            SystemInfo.Builder builder = new SystemInfo.Builder()
                    .setSdkVersion(getSdkVersion())
                    .setOs(getOs())
                    .setFreeMemory(getFreeMemory());
            String apptoken = getAppToken2();
            // The token is optional; when it is null the builder is left unset.
            if (apptoken!=null){
                builder.setAppToken(apptoken);
            }

            return builder.build();

        } finally {
            // Cleared even when building throws, so the builder is single-use and later
            // getFreeMemory calls return -1.
            contextRef = null;
        }
    }

    public String getAppToken2(){
        return  SettingsManager.getInstance().getAppToken();
    }
    /**
     * @return the device's free memory, or -1 if the context is no longer available.
     */
    public long getFreeMemory() {
        Context context =  contextRef != null ? contextRef.get(): null;
        if (context != null)
            return DeviceStateProvider.getFreeMemory(context);
        return -1L;
    }

    public String getOs() {
        return DeviceStateProvider.getOS();
    }

    public String getSdkVersion() {
        return DeviceStateProvider.getSdkVersion();
    }
}
