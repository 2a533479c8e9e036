/*
 * Holds public min and max bounds; inRange returns true for values between them, with both ends
 * included.
 */
package expander.util;

/**
 * A simple floating pointing range wrapper
 *
 */
public class FloatRange {
    public float min;
    public float max;

    public FloatRange(float inMin, float inMax) {
        min = inMin;
        max = inMax;
    }

    public boolean inRange(float val) {
        if (val < min) return false;
        if (val > max) return false;
        return true;
    }

}
