/*
 * Encodes a bitmap to a stream with a fixed compress format and a quality read from the session
 * replay configuration on each call. Any failure surfaces as a ProcessingException, whether the
 * bitmap is recycled, compress returns false or compress throws, so callers handle that one type.
 * The companion picks a WebP format by platform level for the defaults constructor.
 */
package ai.belmetor.library.sessionreplay.bitmap;

import ai.belmetor.library.BuildFieldsProvider;
import kotlin.Result;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.monitoring.ProcessingException;

import android.graphics.Bitmap;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import kotlin.math.MathKt;
import kotlin.ResultKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class BitmapCompressor implements BitmapEncoder {
    @NotNull
    public static final CompressFormatProvider Companion = new CompressFormatProvider();
    @NotNull
    private final SessionReplayConfigurations captureSettings;
    @NotNull
    private final Bitmap.CompressFormat format;

    public BitmapCompressor(@NotNull SessionReplayConfigurations captureSettings,
                            @NotNull Bitmap.CompressFormat format) {
        this.captureSettings = captureSettings;
        this.format = format;
    }

    // Bit 2 of defaultsMask selects the platform's default format.
    public BitmapCompressor(SessionReplayConfigurations captureSettings,
                            Bitmap.CompressFormat format,
                            int defaultsMask,
                            DefaultConstructorMarker marker) {
        this(captureSettings, (defaultsMask & 2) != 0 ? Companion.resolveFormat() : format);
    }

    @Override
    public void encode(@NotNull Bitmap bitmap, @NotNull OutputStream outputStream) throws ProcessingException {
        int quality = resolveQuality();

        compressBitmap(bitmap, format, quality, outputStream);
    }

    /**
     * Quality comes from the high-compression setting when steps mode is 1, otherwise from the
     * regular quality setting. The factor is scaled by 100, rounded and clamped, so 0.6 gives 60,
     * 1.3 gives 130 clamped to 100, and a negative factor gives 0.
     */
    private int resolveQuality() {
        float qualityFactor =
                captureSettings.getEffectiveStepsMode() == 1
                        ? captureSettings.getScreenshotsCompressionHigh2()
                        : captureSettings.getScreenshotsCompressionQuality2();

        int qualityInt = MathKt.roundToInt(qualityFactor * 100.0F);
        return RangesKt.coerceIn(qualityInt, new IntRange(0, 100));
    }

    private void compressBitmap(@NotNull Bitmap bitmap,
                                @NotNull Bitmap.CompressFormat format,
                                int quality,
                                @NotNull OutputStream outputStream) throws ProcessingException {
        Object compressResult;
        try {
            // A recycled bitmap short-circuits to false without calling compress, and is then
            // reported the same way as a compress that returned false.
            compressResult = !bitmap.isRecycled()
                    && bitmap.compress(format, quality, outputStream);
        } catch (Throwable throwable) {
            compressResult = ResultKt.createFailure(throwable);
        }

        // A thrown error is wrapped and passed on; a false result throws with null passed instead.
        Throwable exception = compressResult instanceof Result.Failure ? ((Result.Failure) compressResult).exception : null;
        if (exception != null) {
            throw new ProcessingException(exception);
        } else {
            ResultKt.throwOnFailure(compressResult);
            Boolean compressSuccess =
                    (Boolean) (!((Boolean) compressResult).booleanValue() ? null : compressResult);
            if (compressSuccess == null) {
                throw new ProcessingException(null);
            }
        }
    }

    public static final class CompressFormatProvider {

        private CompressFormatProvider() {
        }

        private Bitmap.CompressFormat resolveFormat() {
            // Platform level 30 and above uses WEBP_LOSSY; lower levels use the plain WEBP
            // constant.
            return BuildFieldsProvider.INSTANCE.provideBuildVersion() >= 30
                    ? Bitmap.CompressFormat.WEBP_LOSSY
                    : Bitmap.CompressFormat.WEBP;
        }
    }

}
