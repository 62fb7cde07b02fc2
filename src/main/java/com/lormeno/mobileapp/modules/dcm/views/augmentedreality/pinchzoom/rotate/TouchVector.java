package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate;

/**
 * Create a vector from two touch points. Adding of an existing vector is
 * supported. Get the signed angle between two vectors.
 */
public class TouchVector {
    /**
     * Mutable: setVector and add change this instance in place and return it, so every holder of
     * the same instance sees the change.
     */
    private float mDeltaX;
    private float mDeltaY;

    /**
     * Construct an vector with zero x, y.
     */
    public TouchVector() {
    }

    /**
     * Construct a vector identical to <code>v</code>.
     *
     * @param v a vector to copy from
     * @see TouchVector
     */
    public TouchVector(TouchVector v) {
        mDeltaX = v.mDeltaX;
        mDeltaY = v.mDeltaY;
    }

    /**
     * Construct a vector with specific x, y.
     *
     * @param x x
     * @param y y
     * @see TouchVector
     */
    public TouchVector(float x, float y) {
        mDeltaX = x;
        mDeltaY = y;
    }

    /**
     * Get x.
     *
     * @return x value
     */
    public float getX() {
        return mDeltaX;
    }

    /**
     * Get y.
     *
     * @return y value
     */
    public float getY() {
        return mDeltaY;
    }

    /**
     * @return square root of (x*x + y*y)
     */
    public float getLength() {
        return (float) Math.sqrt(mDeltaX * mDeltaX + mDeltaY * mDeltaY);
    }

    /**
     * Copy the value from <code>v</code> to this vector.
     *
     * @param v a value
     * @return this vector
     */
    public TouchVector setVector(TouchVector v) {
        mDeltaX = v.getX();
        mDeltaY = v.getY();
        return this;
    }

    /**
     * Change the value of this vector.
     *
     * @param x x
     * @param y y
     * @return this vector
     */
    public TouchVector setVector(float x, float y) {
        mDeltaX = x;
        mDeltaY = y;
        return this;
    }

    /**
     * Vector addition. Add <code>v</code> to this vector and return the
     * this vector.
     *
     * @param v a vector
     * @return this vector
     */
    public TouchVector add(TouchVector v) {
        mDeltaX += v.getX();
        mDeltaY += v.getY();
        return this;
    }

    /**
     * Subtracts vector <code>v2</code> from vector <code>v1</code>.
     *
     * @param v1 first vector
     * @param v2 second vector
     * @return v1 - v2
     */
    public static TouchVector subtract(TouchVector v1, TouchVector v2) {
        // The static helpers always return a new vector and leave both arguments unchanged.
        return new TouchVector(v1.mDeltaX - v2.mDeltaX, v1.mDeltaY - v2.mDeltaY);
    }

    /**
     * Subtract x.
     *
     * @param v1 first vector
     * @param v2 second vector
     * @return Vector x only
     */
    public static TouchVector subtractX(TouchVector v1, TouchVector v2) {
        return new TouchVector(v1.mDeltaX - v2.mDeltaX, 0);
    }

    /**
     * Subtract y.
     *
     * @param v1 first vector
     * @param v2 second vector
     * @return Vector y only
     */
    public static TouchVector subtractY(TouchVector v1, TouchVector v2) {
        return new TouchVector(0, v1.mDeltaY - v2.mDeltaY);
    }

    /**
     * Measure the distance between 2 vectors.
     *
     * @param v1 first vector
     * @param v2 second vector
     * @return Distance
     */
    public static float getDistance(TouchVector v1, TouchVector v2) {
        return subtract(v1, v2).getLength();
    }

    /**
     * Given a reference vector, this function determines the signed angle between the
     * two input vectors.</br>
     * For example, if v1 is reference, v2 is 90 degrees to the right, the result
     * is -PI/2
     *
     * @param referenceVector reference vector
     * @param v               vector to compare with
     * @return signed angle in radians
     */
    public static float getSignedAngleBetween(TouchVector referenceVector, TouchVector v) {
        // A zero-length input normalizes to (0, 0), and atan2(0, 0) is 0, so it counts as pointing
        // along +x.
        TouchVector unitV1 = getNormalized(referenceVector);
        TouchVector unitV2 = getNormalized(v);
        // The difference is wrapped into -PI..PI. A reference at 170 degrees and v at -170
        // degrees gives +20 degrees, not -340 degrees.
        double angle = Math.atan2(unitV2.mDeltaY, unitV2.mDeltaX)
                - Math.atan2(unitV1.mDeltaY, unitV1.mDeltaX);
        if (angle > Math.PI) {
            angle -= 2 * Math.PI;
        } else if (angle < -Math.PI) {
            angle += 2 * Math.PI;
        }
        return (float) angle;
    }

    /**
     * A vector with the same direction but with lengh of 1
     *
     * @param v a vector
     * @return return a vector with lengh = 1
     */
    public static TouchVector getNormalized(TouchVector v) {
        float l = v.getLength();
        // A zero-length vector returns (0, 0) rather than dividing by zero, which would give NaN
        // components.
        if (l == 0f) {
            return new TouchVector();
        } else {
            // For example, (3, 4) has length 5 and becomes (0.6, 0.8).
            return new TouchVector(v.mDeltaX / l, v.mDeltaY / l);
        }
    }

    @Override
    public String toString() {
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("(%.4f, %.4f)", this.mDeltaX, this.mDeltaY);
    }

    /**
     * Convert Radians to Degrees
     *
     * @param radians angle in radians
     * @return angle in degrees
     */
    public static float getDegreesFromRadians(float radians) {
        // For example, PI / 2 gives 90.
        return (float) (radians * 180.0 / Math.PI);
    }
}
