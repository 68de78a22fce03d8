/*
 * Produces an Android Path for a rectangle with rounded corners and caches it; size, position and
 * corner radius each come from a keyframe animation. The constructor adds each animation to the
 * layer and listens to it, so any value change clears the cache and invalidates the drawable.
 * getPath rebuilds the outline lazily when the cache is stale. setContents gathers simultaneous
 * merge-path contents, applied after the outline is built, and a rounded-corners modifier used as
 * a fallback radius. handle routes value callbacks to the matching animation.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.List;

public class RoundedRectangleContent implements BaseKeyframeAnimation.AnimationListener, ContentModel, PathNode {
    public final String name;
    public final boolean hidden;
    public final LottieDrawable lottieDrawable;
    public final BaseKeyframeAnimation<?, PointF> sizeAnimation;
    public final BaseKeyframeAnimation<?, PointF> positionAnimation;
    public final BaseKeyframeAnimation<?, Float> cornerRadiusAnimation;

    public final Path cachedPath = new Path();
    public final RectF rect = new RectF();
    /**
     * Cache flag: false after any animation change, true once getPath has rebuilt cachedPath.
     */
    public boolean pathValid;

    public final PathContentList pathContents = new PathContentList();

    /**
     * Set from a RoundCorners entry in setContents; it is consulted only when the shape's own
     * radius is zero.
     */
    @Nullable public BaseKeyframeAnimation<Float, Float> roundnessOverride = null;

    public RoundedRectangleContent(LottieDrawable lottieDrawable, BaseLayer layer, ShapeData shapeData) {
        name = shapeData.getName();
        hidden = shapeData.isHidden();
        this.lottieDrawable = lottieDrawable;

        positionAnimation = shapeData.getPosition().createAnimation();
        sizeAnimation = shapeData.getSize().createAnimation();
        cornerRadiusAnimation = shapeData.getCornerRadius().createAnimation();

        layer.addAnimation(this.positionAnimation);
        layer.addAnimation(this.sizeAnimation);
        layer.addAnimation(this.cornerRadiusAnimation);

        // The listener is what ties animation updates to invalidatePath, so the cache never
        // outlives a value change.
        positionAnimation.addUpdateListener(this);
        sizeAnimation.addUpdateListener(this);
        cornerRadiusAnimation.addUpdateListener(this);
    }

    private void invalidatePath() {
        pathValid = false;
        // The redraw request makes the drawable ask for the path again, and the cleared flag
        // forces a rebuild.
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void onValueChanged() {
        invalidatePath();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Only contents before this one are scanned. If several RoundCorners appear, the last one
        // wins.
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = contentsBefore.get(i);
            if (content instanceof MergePathsContent
                    && ((MergePathsContent) content).getMode() == MergePaths.Mode.SIMULTANEOUSLY) {
                MergePathsContent mergePathsContent = (MergePathsContent) content;
                pathContents.add(mergePathsContent);
                mergePathsContent.attach(this);
            } else if (content instanceof RoundCorners) {
                roundnessOverride = ((RoundCorners) content).getRoundness();
            }
        }
    }

    @Override
    public <T> void handle(
            T property, @Nullable LottieValueCallback<T> callback) {
        // Keys are matched by identity, and any other property is ignored. The unchecked casts
        // rely on the callback's type matching the property.
        if (property == DefaultValues.SIZE) {
            sizeAnimation.setValueCallback((LottieValueCallback<PointF>) callback);
        } else if (property == DefaultValues.POSITION) {
            positionAnimation.setValueCallback((LottieValueCallback<PointF>) callback);
        } else if (property == DefaultValues.CORNER_RADIUS) {
            cornerRadiusAnimation.setValueCallback((LottieValueCallback<Float>) callback);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Path getPath() {
        if (pathValid) {
            return cachedPath;
        }

        // The reset comes before the hidden check, so a hidden shape caches an empty path.
        cachedPath.reset();

        if (hidden) {
            pathValid = true;
            return cachedPath;
        }

        PointF size = sizeAnimation.getValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;

        // The cast assumes the corner animation is a FloatKeyframeAnimation.
        float radius = cornerRadiusAnimation == null
                ? 0f
                : ((FloatKeyframeAnimation) cornerRadiusAnimation).getFloatValue();

        // Without a corner radius of its own, fall back to the rounded corners modifier,
        // capped to half of the smaller side.
        if (radius == 0f && roundnessOverride != null) {
            radius = Math.min(roundnessOverride.getValue(), Math.min(halfWidth, halfHeight));
        }

        // Clamp so opposite arcs never overlap. Example: size 100x40 gives halves 50 and 20, so a
        // radius of 30 becomes 20.
        float maxRadius = Math.min(halfWidth, halfHeight);
        if (radius > maxRadius) {
            radius = maxRadius;
        }

        PointF position = positionAnimation.getValue();
        // The trace starts on the right edge just below the top corner and runs clockwise in
        // y-down screen coordinates. Example: position (0,0), size 100x40 and radius 10 start at
        // (50,-10) and run to (50,10).
        cachedPath.moveTo(position.x + halfWidth, position.y - halfHeight + radius);
        cachedPath.lineTo(position.x + halfWidth, position.y + halfHeight - radius);
        if (radius > 0) {
            // Each arc's bounds are a 2r square in that corner. In the example above the bounds
            // are (30,0)-(50,20), and the arc sweeps from 0 to 90 degrees and ends at (40,20).
            rect.set(
                    position.x + halfWidth - 2 * radius,
                    position.y + halfHeight - 2 * radius,
                    position.x + halfWidth,
                    position.y + halfHeight);
            // With forceMoveTo false, the arc joins the current point by a line instead of
            // starting a new contour.
            cachedPath.arcTo(rect, 0, 90, false);
        }

        cachedPath.lineTo(position.x - halfWidth + radius, position.y + halfHeight);
        if (radius > 0) {
            rect.set(
                    position.x - halfWidth,
                    position.y + halfHeight - 2 * radius,
                    position.x - halfWidth + 2 * radius,
                    position.y + halfHeight);
            cachedPath.arcTo(rect, 90, 90, false);
        }

        cachedPath.lineTo(position.x - halfWidth, position.y - halfHeight + radius);
        if (radius > 0) {
            rect.set(
                    position.x - halfWidth,
                    position.y - halfHeight,
                    position.x - halfWidth + 2 * radius,
                    position.y - halfHeight + 2 * radius);
            cachedPath.arcTo(rect, 180, 90, false);
        }

        cachedPath.lineTo(position.x + halfWidth - radius, position.y - halfHeight);
        if (radius > 0) {
            rect.set(
                    position.x + halfWidth - 2 * radius,
                    position.y - halfHeight,
                    position.x + halfWidth,
                    position.y - halfHeight + 2 * radius);
            cachedPath.arcTo(rect, 270, 90, false);
        }
        cachedPath.close();

        // Merge paths act on the closed outline before it is marked valid, so their effect is
        // cached too.
        pathContents.applyTo(cachedPath);

        pathValid = true;
        return cachedPath;
    }

    @Override
    public void forward(
            KeyPath keyPath, int currentPartialKeyPathDepth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath) {
        GeometryUtils.collectMatching(keyPath, currentPartialKeyPathDepth, accumulator, currentPartialKeyPath, this);
    }
}
