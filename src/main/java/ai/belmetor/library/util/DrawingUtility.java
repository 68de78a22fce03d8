package ai.belmetor.library.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class containing various drawing and mathematical calculation methods.
 *
 */
public class DrawingUtility {

    /**
     * Calculates the distance between two points (x,y).
     *
     * @param point  the first point
     * @param point2 the second point
     * @return the distance between point1 and point2.
     */
    public static float getDistance(PointF point, PointF point2) {
        float distance;
        float destX = (point.x - point2.x);
        float destY = (point.y - point2.y);
        distance = (float) Math.sqrt(destX * destX + destY * destY);

        return distance;
    }

    /**
     * Calculates the distance between two points (x,y).
     *
     * @param point1 the first point
     * @param point2 the second point
     * @return the distance between point1 and point2.
     */
    public static double getDistance(double[] point1, double[] point2) {
        double distance;
        // Index 0 is x and index 1 is y; any further elements are ignored.
        double destX = (point1[0] - point2[0]);
        double destY = (point1[1] - point2[1]);
        distance = Math.sqrt(destX * destX + destY * destY);

        return distance;
    }

    /**
     * Calculates the point location on the circle using its radius, centre and angle with the
     * reference horizontal line.
     *
     * @param angle  the angel in degrees.
     * @param radius the radius of the circle.
     * @param centre the centre of the circle.
     * @return the point in the form of PointF.
     */
    public static PointF pointOnCircle(float radius, float angle, PointF centre) {
        PointF point = new PointF();

        pointOnCircle(radius, angle, centre, point);

        return point;
    }

    /**
     * Calculates the point location on the circle using its radius, centre and angle with the x
     * axis.
     *
     * @param radius the radius of the circle.
     * @param angle  the angel in degrees.
     * @param centre the centre of the circle.
     * @param result the calculated point on circle.
     */
    public static void pointOnCircle(float radius, float angle, PointF centre,
            PointF result) {
        // Angle 0 points along +x. Example: radius 10, angle 90, centre (0,0) gives about (0, 10),
        // which is below the centre on an Android canvas because y grows downward.
        double angleInRadian = angle * Math.PI / 180;
        result.x = (float) (radius * Math.cos(angleInRadian)) + centre.x;
        result.y = (float) (radius * Math.sin(angleInRadian)) + centre.y;
    }

    /**
     * Gets the distance of a point from a line in 2D.
     *
     * @param linePoint1 the first point of the line
     * @param linePoint2 the second point of the line
     * @param point      the point
     * @return the distance between the point and the line
     */
    public static double lineToPointDistance2D(double[] linePoint1, double[] linePoint2,
            double[] point) {
        // If both line points coincide, this length is 0 and the cross product is 0, so the result
        // is NaN rather than an exception.
        double normalLength = getDistance(linePoint1, linePoint2);
        return Math.abs(crossProduct(linePoint1, linePoint2, point) /
                normalLength);
    }

    /**
     * Gets the distance of a point from a line in 2D.
     *
     * @param linePoint1 the first point of the line
     * @param linePoint2 the second point of the line
     * @param point      the point
     * @return the distance between the point and the line
     */
    public static double lineToPointDistance2D(PointF linePoint1, PointF linePoint2,
            PointF point) {
        return lineToPointDistance2D(new double[]{linePoint1.x, linePoint1.y},
                new double[]{linePoint2.x, linePoint2.y},
                new double[]{point.x, point.y});
    }

    /**
     * Gets the cross product of a point and a line.
     *
     * @param linePoint1 the first point of the line
     * @param linePoint2 the second point of the line
     * @param point      the point
     * @return the cross product
     */
    public static double crossProduct(double[] linePoint1, double[] linePoint2, double[] point) {
        // The z-component of the 2D cross product of (p2 - p1) and (point - p1). Its sign tells
        // which side of the line the point is on. Example: line (0,0)->(1,0), point (0,2) gives
        // 1*2 - 0*0 = 2.
        double[] line = {linePoint2[0] - linePoint1[0], linePoint2[1] - linePoint1[1]};
        double[] pointLine = {point[0] - linePoint1[0], point[1] - linePoint1[1]};
        return line[0] * pointLine[1] - line[1] * pointLine[0];
    }

    /**
     * Converts the angle from degrees to radians.
     *
     * @param degree the angle in degrees.
     * @return the angle in radians
     */
    public static float degreeToRadian(float degree) {
        return (float) (degree * (Math.PI / 180));
    }

    /**
     * Converts the angle from radians to degrees.
     *
     * @param radian the angle in radians.
     * @return the angle in degrees
     */
    public static float radianToDegree(float radian) {
        return (float) (radian * 180f / Math.PI);
    }

    /**
     * Gets the dot product of a point and a line.
     *
     * @param linePoint1 the first point of the line
     * @param linePoint2 the second point of the line
     * @param point      the point
     * @return the dot product
     */
    public static double dotProduct(double[] linePoint1, double[] linePoint2, double[] point) {
        double[] pointLine1 = {linePoint2[0] - linePoint1[0], linePoint2[1] - linePoint1[1]};
        // The second vector starts at linePoint2, not linePoint1. A positive result means the
        // point lies past linePoint2 in the line's direction. Example: line (0,0)->(1,0), point
        // (3,0) gives 1*2 = 2.
        double[] pointLine2 = {point[0] - linePoint2[0], point[1] - linePoint2[1]};
        return pointLine1[0] * pointLine2[0] + pointLine1[1] * pointLine2[1];
    }

    /**
     * Draw line using given coordinates and paint.
     *
     * @param canvas the canvas to draw the line
     * @param p1     first point drawing the line from
     * @param p2     second point drawing the line to
     * @param p      the drawing pen
     */
    public static void drawLine(Canvas canvas, PointF p1, PointF p2, Paint p) {
        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, p);
    }

    /**
     * Calculates the distance between two points (x,y).
     *
     * @param point  the first point
     * @param point2 the second point
     * @return the distance between point1 and point2.
     */
    public static float getDistance(float[] point, float[] point2) {
        float distance;
        // Differences are squared in double precision; only the root is narrowed to float.
        double destX, destY;

        destX = (point[0] - point2[0]);
        destY = (point[1] - point2[1]);
        distance = (float) Math.sqrt(destX * destX + destY * destY);

        return distance;
    }

    /**
     * Gets the midpoint between the two given points
     *
     * @param point  the first point
     * @param point2 the second point
     * @return the midpoint between point and point2.
     */
    public static PointF getMidpoint(PointF point, PointF point2) {
        PointF retPointF = new PointF();
        retPointF.x = (point.x + point2.x) / 2f;
        retPointF.y = (point.y + point2.y) / 2f;
        return retPointF;
    }

    /**
     * Rotates the point (around a center) by the specified degrees.
     */
    public static PointF rotatePoint(float cx, float cy, float angle, PointF p) {
        double s = Math.sin(angle * Math.PI / 180);
        double c = Math.cos(angle * Math.PI / 180);

        // translate point back to origin:
        p.x -= cx;
        p.y -= cy;

        // rotate point
        double xnew = p.x * c - p.y * s;
        double ynew = p.x * s + p.y * c;

        // translate point back:
        p.x = (float) xnew + cx;
        p.y = (float) ynew + cy;
        return p;
    }

    /**
     * Gets list of all points of the path
     */
    public static List<PointF> getPoints(Path path) {
        List<PointF> points = new ArrayList<>();
        // With forceClosed false, an open contour's closing segment is not measured or sampled.
        PathMeasure pm = new PathMeasure(path, false);

        // coordinates will be here
        float[] aCoordinates = new float[2];

        // Samples are one path-length unit apart. Example: length 2.5 yields points at 0, 1 and 2.
        // The end at the full length is never sampled, and an empty path returns an empty list.
        int step = 1;

        float length = pm.getLength();

        for (int distance = 0; distance < length; distance = distance + step) {
            // get point from the path
            pm.getPosTan(distance, aCoordinates, null);
            points.add(new PointF(aCoordinates[0], aCoordinates[1]));
        }
        return points;
    }

    public static float getRotationDegrees(float cx, float cy, float x, float y) {
        // Angle in degrees, in the range -180 to 180, of the vector from (x, y) toward (cx, cy).
        // Example: centre (0,0), point (1,0) gives 180.
        float angle = (float) Math.toDegrees(Math.atan2(cy - y, cx - x));

        return angle;
    }
}
