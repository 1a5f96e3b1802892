/*
 * Static float helpers for planar geometry: allEqual tests every array element against the first,
 * and distance returns the Euclidean distance between two points via Math.hypot.
 */
package app.geometry;

/**
 * Utility classes for Geometry calculations on planar space.
 *
 */
public abstract class GeometryUtils {

    public static boolean allEqual(float[] values) {
        if(values.length <= 1) {
            return true;
        } else {
            float first = values[0];
            for(int i=1;i<values.length;i++) {
                // NaN never equals anything, so any array of two or more values that holds a NaN
                // returns false.
                if(values[i] != first) {
                    return false;
                }
            }
            return true;
        }
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2-x1, y2-y1);
    };
}
