/*
 * Immutable value holding a web view's url, a start time and a duration in microseconds, a
 * full-screen flag and an optional vitals JSON string. equals, hashCode and toString are built
 * from these values.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewCacheModel {
    public final String url;
    public final long startTimeMicro;
    public final long durationMicro;
    public final boolean fullScreen;
    public final String vitalsJson;

    public WebViewCacheModel(String url, long startTimeMicro, long durationMicro, boolean fullScreen, String vitalsJson) {
        this.url = url;
        this.startTimeMicro = startTimeMicro;
        this.durationMicro = durationMicro;
        this.fullScreen = fullScreen;
        this.vitalsJson = vitalsJson;
    }

    public final long getDurationMicro() {
        return this.durationMicro;
    }

    public final long getStartTimeMicro() {
        return this.startTimeMicro;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getVitalsJson() {
        return this.vitalsJson;
    }

    public final boolean isFullScreen() {
        return this.fullScreen;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof WebViewCacheModel) {
            WebViewCacheModel webViewCacheModel = (WebViewCacheModel) obj;
            // All five fields must match. url and vitalsJson are compared with equals, with null
            // matching null.
            return Intrinsics.areEqual(this.url, webViewCacheModel.url) && this.startTimeMicro == webViewCacheModel.startTimeMicro && this.durationMicro == webViewCacheModel.durationMicro && this.fullScreen == webViewCacheModel.fullScreen && Intrinsics.areEqual(this.vitalsJson, webViewCacheModel.vitalsJson);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with a multiplier of 31, and true counts as 1. url
        // must be non-null here because hashCode is called on it, while a null vitalsJson adds 0.
        int hashCode = ((((((this.url.hashCode() * 31) + Long.hashCode(this.startTimeMicro)) * 31) + Long.hashCode(this.durationMicro)) * 31) + (this.fullScreen ? 1 : 0)) * 31;
        String vitalsJson = this.vitalsJson;
        return hashCode + (vitalsJson == null ? 0 : vitalsJson.hashCode());
    }

    @Override
    public String toString() {
        // The output looks like WebViewCacheModel(url=..., startTimeStampMicro=10, ...). Its
        // labels are not the field names, so anything that parses this string must match the
        // labels exactly as written.
        return "WebViewCacheModel(url=" + this.url + ", startTimeStampMicro=" + this.startTimeMicro + ", durationMicro=" + this.durationMicro + ", isFulScreen=" + this.fullScreen + ", vitalsJsonObject=" + this.vitalsJson + ')';
    }
}
