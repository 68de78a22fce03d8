/*
 * Carries the inputs of a screen recording request, which are a context, a result code, a media
 * projection intent and a sent flag, as one mutable object.
 * ScreenRecordingServiceEventBus.postEvent hands an instance to a registered handler. Every field
 * is nullable and can be changed through its setter after construction.
 */
package ai.belmetor.library.internal.video;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class ScreenRecordingServiceData {
    @Nullable
    private Context context;
    @Nullable
    private Integer resultOk;
    @Nullable
    private Intent mediaProjectionIntent;
    @Nullable
    private Boolean isSent;

    public ScreenRecordingServiceData(@Nullable Context context, @Nullable Integer resultOk, @Nullable Intent mediaProjectionIntent, @Nullable Boolean isSent) {
        this.context = context;
        this.resultOk = resultOk;
        this.mediaProjectionIntent = mediaProjectionIntent;
        this.isSent = isSent;
    }

    public ScreenRecordingServiceData() {
        // Mask 15 is binary 1111, which sets all four bits, so every argument becomes null
        // whatever is passed.
        this(null, null, null, null, 15, null);
    }

    // Each set bit in mask replaces the matching argument with its default (null).
    public ScreenRecordingServiceData(@Nullable Context context, @Nullable Integer resultOk, @Nullable Intent mediaProjectionIntent, @Nullable Boolean isSent, int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 (bits 2 and 4) nulls resultOk and mediaProjectionIntent but keeps
        // context and isSent. The marker argument is never read.
        this((mask & 1) != 0 ? null : context, (mask & 2) != 0 ? null : resultOk, (mask & 4) != 0 ? null : mediaProjectionIntent,
                (mask & 8) != 0 ? null : isSent);
    }

    @Nullable
    public final Context getContext() {
        return this.context;
    }

    @Nullable
    public final Intent getMediaProjectionIntent() {
        return this.mediaProjectionIntent;
    }

    @Nullable
    public final Integer getResultOk() {
        return this.resultOk;
    }

    /**
     * The result is a boxed Boolean that may be null, so unboxing it directly in a condition
     * throws NullPointerException when the flag was never set.
     */
    @Nullable
    public final Boolean isSent() {
        return this.isSent;
    }

    public final void setContext(@Nullable Context context) {
        this.context = context;
    }

    public final void setMediaProjectionIntent(@Nullable Intent mediaProjectionIntent) {
        this.mediaProjectionIntent = mediaProjectionIntent;
    }

    public final void setResultOk(@Nullable Integer resultOk) {
        this.resultOk = resultOk;
    }

    public final void setSent(@Nullable Boolean isSent) {
        this.isSent = isSent;
    }
}
