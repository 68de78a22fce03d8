package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Internal representation of a masked region's geometry, holding a reference to the source
 * geometry.
 */
public abstract class RegionSource {
    public RegionSource() {
    }

    public RegionSource(DefaultConstructorMarker marker) {
        this();
    }

    /** Returns the bounding rectangle of this region. */
    public abstract Rect2 getBounds();

    /**
     * Region backed by a rectangle; stores a reference to the source [Rect].
     */
    public static final class RectRegion extends RegionSource {
        public final Rect2 bounds;

        public RectRegion(Rect2 bounds) {
            super(null);
            this.bounds = bounds;
        }

        public final Rect2 getBoundsValue() { return bounds; }

        @Override
        public Rect2 getBounds() {
            return bounds;
        }

        @Override
        public boolean equals(Object other) {
            // Equality and hash depend on bounds only.
            if (this == other) return true;
            if (!(other instanceof RectRegion)) return false;
            return Intrinsics.areEqual(bounds, ((RectRegion) other).bounds);
        }

        @Override
        public int hashCode() {
            return bounds.hashCode();
        }
    }

    /**
     * Region backed by a [Shape]. Caches a [Path] when the shape is not rectangular.
     */
    public static final class PathRegion extends RegionSource {
        public final Shape source;
        public final Path2 cachedPath;

        public PathRegion(Shape source) {
            super(null);
            Path2 path = null;
            this.source = source;
            // The path is built once, only for non-rectangular shapes, so getCachedPath is null
            // for rectangular ones.
            if (!ShapeUtils.isRectangular(source)) {
                path = PathFactory.create();
                Path2.addShape$default(path, source, null, 2, null);
            }
            this.cachedPath = path;
        }

        public final Shape getSource() { return source; }

        /** Cached [Path]. Null when the shape is rectangular. */
        public final Path2 getCachedPath() { return cachedPath; }

        @Override
        public Rect2 getBounds() {
            return ShapeUtils.getBounds(source);
        }

        @Override
        public boolean equals(Object other) {
            // Equality and hash use only source; cachedPath is derived from it.
            if (this == other) return true;
            if (!(other instanceof PathRegion)) return false;
            return Intrinsics.areEqual(source, ((PathRegion) other).source);
        }

        @Override
        public int hashCode() {
            return source.hashCode();
        }
    }

    /**
     * Region backed by a [Path]; its bounds are queried from the path on each access.
     */
    public static final class BoundsProviderRegion extends RegionSource {
        /**
         * No equals or hashCode override, so two instances are equal only when they are the same
         * object, unlike the other two region types.
         */
        public final Path2 source;

        public BoundsProviderRegion(Path2 source) {
            super(null);
            this.source = source;
        }

        public final Path2 getSource() { return source; }

        @Override
        public Rect2 getBounds() {
            return source.getBounds();
        }
    }
}
