/*
 * Drawing state whose density, layout direction, size (packed in a long), paint and canvas can be
 * read and replaced, while the transform is read-only.
 */
package unnamed;

public interface DrawParams {
   DensityScope getDensity();

   LayoutDirection getLayoutDirection();

   TransformMatrix getTransform();

   long getSize();

   PathCanvas getPaint();

   void setDensity(DensityScope density);

   void setLayoutDirection(LayoutDirection layoutDirection);

   void setSize(long size);

   Canvas2 getCanvas();

   void setPaint(PathCanvas paint);

   void setCanvas(Canvas2 canvas);
}
