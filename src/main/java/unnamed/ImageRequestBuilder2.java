/*
 * Subclass of ImageRequestBuilder that narrows the return type of the inherited builder methods to
 * ImageRequestBuilder2, so chained calls keep this type without casts at the call site. Each
 * override passes its arguments unchanged to the superclass method of the same name and casts the
 * result. The cast holds only while the superclass returns this builder or a copy of the same
 * runtime class; otherwise a ClassCastException is thrown at the call.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

public class ImageRequestBuilder2 extends ImageRequestBuilder implements Cloneable {
    /**
     * All four arguments go unchanged to the ImageRequestBuilder constructor; the class adds no
     * state of its own.
     */
    public ImageRequestBuilder2(com.bumptech.glide.Glide glide, ImageRequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Delegates to the superclass method j() and narrows its result.
     */
    public ImageRequestBuilder2 cloneWithDefaults() {
        return (ImageRequestBuilder2) super.j();
    }

    @Override
    public ImageRequestBuilder2 o0(ImageRequestListener requestListener) {
        return (ImageRequestBuilder2) super.o0(requestListener);
    }

    @Override
    public ImageRequestBuilder2 D0(ImageRequestListener requestListener) {
        return (ImageRequestBuilder2) super.D0(requestListener);
    }

    @Override
    public ImageRequestBuilder2 E0(Uri resourceUri) {
        return (ImageRequestBuilder2) super.E0(resourceUri);
    }

    @Override
    public ImageRequestBuilder2 F0(Integer resourceId) {
        return (ImageRequestBuilder2) super.F0(resourceId);
    }

    @Override
    public ImageRequestBuilder2 G0(Object model) {
        return (ImageRequestBuilder2) super.G0(model);
    }

    @Override
    public ImageRequestBuilder2 H0(String string) {
        return (ImageRequestBuilder2) super.H0(string);
    }

    @Override
    public ImageRequestBuilder2 a(ImageRequestOptions requestOptions) {
        return (ImageRequestBuilder2) super.a(requestOptions);
    }

    @Override
    public ImageRequestBuilder2 c() {
        return (ImageRequestBuilder2) super.c();
    }

    @Override
    public ImageRequestBuilder2 clone() {
        // Narrows the result of the superclass clone, so copies of this builder can be chained
        // like the original.
        return (ImageRequestBuilder2) super.clone();
    }

    @Override
    public ImageRequestBuilder2 P(boolean isTransitionEnabled) {
        return (ImageRequestBuilder2) super.P(isTransitionEnabled);
    }

    @Override
    public ImageRequestBuilder2 O() {
        return (ImageRequestBuilder2) super.O();
    }

    @Override
    public ImageRequestBuilder2 Q() {
        return (ImageRequestBuilder2) super.Q();
    }

    @Override
    public ImageRequestBuilder2 R() {
        return (ImageRequestBuilder2) super.R();
    }

    @Override
    public ImageRequestBuilder2 v0(ImageRequestBuilder requestBuilder) {
        return (ImageRequestBuilder2) super.v0(requestBuilder);
    }

    @Override
    public ImageRequestBuilder2 S() {
        return (ImageRequestBuilder2) super.S();
    }

    @Override
    public ImageRequestBuilder2 e(Class resourceClass) {
        return (ImageRequestBuilder2) super.e(resourceClass);
    }

    @Override
    public ImageRequestBuilder2 L0(ImageTransitionOptions transitionOptions) {
        return (ImageRequestBuilder2) super.L0(transitionOptions);
    }

    @Override
    public ImageRequestBuilder2 g0(float sizeMultiplier) {
        return (ImageRequestBuilder2) super.g0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder2 f(ImageCacheStrategy cacheStrategy) {
        return (ImageRequestBuilder2) super.f(cacheStrategy);
    }

    @Override
    public ImageRequestBuilder2 f0(PlaybackState2 playbackState) {
        return (ImageRequestBuilder2) super.f0(playbackState);
    }


    @Override
    public ImageRequestBuilder2 g(ImageDownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder2) super.g(downsampleStrategy);
    }

    @Override
    public ImageRequestBuilder2 h0(boolean cacheable) {
        return (ImageRequestBuilder2) super.h0(cacheable);
    }

    @Override
    public ImageRequestBuilder2 h(int value) {
        return (ImageRequestBuilder2) super.h(value);
    }

    @Override
    public ImageRequestBuilder2 i(int resourceId) {
        return (ImageRequestBuilder2) super.i(resourceId);
    }

    @Override
    public ImageRequestBuilder2 i0(Resources.Theme theme) {
        return (ImageRequestBuilder2) super.i0(theme);
    }

    @Override
    public ImageRequestBuilder2 k0(ImageTransformation transformation) {
        return (ImageRequestBuilder2) super.k0(transformation);
    }

    @Override
    public ImageRequestBuilder2 n0(boolean isTransitionEnabled) {
        return (ImageRequestBuilder2) super.n0(isTransitionEnabled);
    }

    /**
     * Forwards both dimensions to the superclass W(int, int); overrideSize below is the
     * one-argument form that forwards only a width to V(int).
     */
    @Override
    public ImageRequestBuilder2 W(int width, int height) {
        return (ImageRequestBuilder2) super.W(width, height);
    }

    @Override
    public ImageRequestBuilder2 e0(ImageOption option, Object value) {
        return (ImageRequestBuilder2) super.e0(option, value);
    }

    @Override
    public ImageRequestBuilder2 X(int resourceId) {
        return (ImageRequestBuilder2) super.X(resourceId);
    }

    @Override
    public ImageRequestBuilder2 Y(Priority2 priority) {
        return (ImageRequestBuilder2) super.Y(priority);
    }

    /**
     * Not an override, so it adds a typed entry point rather than replacing an inherited one; the
     * width goes unchanged to V(int).
     */
    public ImageRequestBuilder2 overrideSize(int overrideWidth) {
        return (ImageRequestBuilder2) super.V(overrideWidth);
    }
}
