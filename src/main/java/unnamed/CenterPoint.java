/*
 * Implements CurveFunction by measuring angles of a CubicCurve's points around a fixed centre.
 * getSweepAngle compares the angles of the points from curve.b()/c() and curve.d()/e() about the
 * centre. getFraction hands VectorMath.f the values 0, 1 and 1.0E-5, together with angularDistance
 * as a function of t.
 */
package unnamed;

public final class CenterPoint implements CurveFunction {
   public final float centerX;
   public final float centerY;

   public CenterPoint(float centerX, float centerY) {
      this.centerX = centerX;
      this.centerY = centerY;
   }

   // How far the angle of the curve point at t, measured from startAngle, is from externalAngle.
   public static float angularDistance(CubicCurve curve, CenterPoint c, float startAngle, float externalAngle, float t) {
      long position = curve.k(t);
      float dx = OffsetPacking.g(position) - c.centerX;
      float dy = OffsetPacking.h(position) - c.centerY;
      return Math.abs(VectorMath.j(VectorMath.a(dx, dy) - startAngle, VectorMath.h()) - externalAngle);
   }

   @Override
   public float getSweepAngle(CubicCurve curve) {
      float sweep = VectorMath.j(VectorMath.a(curve.d() - this.centerX, curve.e() - this.centerY) - VectorMath.a(curve.b() - this.centerX, curve.c() - this.centerY), VectorMath.h());
      // A sweep within 1.0E-4 of VectorMath.h() is reported as 0.
      return sweep > VectorMath.h() - 1.0E-4F ? 0.0F : sweep;
   }

   @Override
   public float getFraction(CubicCurve curve, float externalAngle) {
      // startAngle is computed once and captured, so each call of the lambda recomputes only the
      // angle at t.
      float startAngle = VectorMath.a(curve.b() - this.centerX, curve.c() - this.centerY);
      return VectorMath.f(0.0F, 1.0F, 1.0E-5F, (t) -> {
         return angularDistance(curve, this, startAngle, externalAngle, t);
      });
   }
}
