/*
 * Captures a view's visibility and its on-screen center, adjusted by translation, into a
 * transition's CapturedValues, and reads them back. getCenterX and getCenterY read the stored
 * center through getPropagatedCenter, which yields -1 when nothing was captured. getVisibility
 * falls back to 8 when no visibility is stored.
 */
package unnamed;

import android.view.View;

public abstract class VisibilityPropagation extends PropagationStrategy {
   public static final String[] PROPAGATION_KEYS = new String[]{"android:visibilityPropagation:visibility", "android:visibilityPropagation:center"};

   public static int getPropagatedCenter(CapturedValues values, int index) {
      if (values == null) {
         return -1;
      } else {
         int[] center = (int[])values.values.get("android:visibilityPropagation:center");
         // Index 0 is the x coordinate and index 1 is y.
         return center == null ? -1 : center[index];
      }
   }

   @Override
   public void captureValues(CapturedValues values) {
      View view = values.view;
      // A visibility already captured under the plain visibility key takes precedence over the
      // view's current value.
      Integer visibility = (Integer)values.values.get("android:visibility:visibility");
      int viewVisibility;
      if (visibility == null) {
         viewVisibility = view.getVisibility();
      } else {
         viewVisibility = visibility;
      }

      values.values.put("android:visibilityPropagation:visibility", viewVisibility);
      int[] location = new int[2];
      view.getLocationOnScreen(location);
      // For example, a view at screen x 100 with translationX 10.4 and width 50 gives 100 + 10 +
      // 25 = 135. The y coordinate is built the same way.
      location[0] += Math.round(view.getTranslationX());
      int left = location[0];
      location[0] = left + view.getWidth() / 2;
      location[1] += Math.round(view.getTranslationY());
      location[1] += view.getHeight() / 2;
      values.values.put("android:visibilityPropagation:center", location);
   }

   @Override
   public String[] getPropagationKeys() {
      return PROPAGATION_KEYS;
   }

   public int getVisibility(CapturedValues values) {
      int result = 8;
      if (values != null) {
         Integer visibility = (Integer)values.values.get("android:visibilityPropagation:visibility");
         if (visibility == null) {
            return 8;
         }

         result = visibility;
      }

      return result;
   }

   public int getCenterX(CapturedValues values) {
      return getPropagatedCenter(values, 0);
   }

   public int getCenterY(CapturedValues values) {
      return getPropagatedCenter(values, 1);
   }
}
