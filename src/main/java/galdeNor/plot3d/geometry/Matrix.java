/*
 * Builds and combines 4x4 homogeneous transforms and applies them to 3D points. The static
 * factories return fresh matrices: an identity, a uniform scale carried in the w entry, and
 * rotations about one axis. multiply composes two matrices into a new one. projectPoint applies a
 * matrix to a point in place, including the divide by w. No method changes its arguments except
 * projectPoint, which overwrites its array.
 */
package galdeNor.plot3d.geometry;

/**
 * 4x4 matrix for homogeneous coordinate transformations.
 */
public class Matrix {
    /**
     * Field mRC holds row R, column C. A new Matrix starts as all zeros, so each factory sets
     * every nonzero entry explicitly.
     */
    double m11, m12, m13, m14;
    double m21, m22, m23, m24;
    double m31, m32, m33, m34;
    double m41, m42, m43, m44;

    public static Matrix id() {
        Matrix m = new Matrix();
        m.m11 = m.m22 = m.m33 = m.m44 = 1.0;
        return m;
    }

    /**
     * The scale lives in m44, and projectPoint divides by that entry. So scale(2) maps (4, 2, 0)
     * to (2, 1, 0), shrinking the point rather than enlarging it.
     */
    public static Matrix scale(double s) {
        Matrix m = new Matrix();
        m.m11 = m.m22 = m.m33 = 1.0;
        m.m44 = s;
        return m;
    }

    /**
     * Acting on a column vector, this gives y' = c*y + s*z and z' = c*z - s*y, with x unchanged.
     * rotY and rotZ follow the same pattern in their own planes.
     */
    public static Matrix rotX(double phi) {
        double c = Math.cos(phi), s = Math.sin(phi);
        Matrix m = new Matrix();
        m.m11 = 1.0;
        m.m22 = c;
        m.m33 = c;
        m.m23 = s;
        m.m32 = -s;
        m.m44 = 1.0;
        return m;
    }

    public static Matrix rotY(double phi) {
        double c = Math.cos(phi), s = Math.sin(phi);
        Matrix m = new Matrix();
        m.m22 = 1.0;
        m.m11 = c;
        m.m33 = c;
        m.m13 = -s;
        m.m31 = s;
        m.m44 = 1.0;
        return m;
    }

    public static Matrix rotZ(double phi) {
        double c = Math.cos(phi), s = Math.sin(phi);
        Matrix m = new Matrix();
        m.m33 = 1.0;
        m.m11 = c;
        m.m22 = c;
        m.m12 = s;
        m.m21 = -s;
        m.m44 = 1.0;
        return m;
    }

    /**
     * Standard row-times-column product l*r. Applied to a point, r acts first and l second, so
     * argument order matters.
     */
    public static Matrix multiply(Matrix l, Matrix r) {
        Matrix m = new Matrix();
        m.m11 = l.m11 * r.m11 + l.m12 * r.m21 + l.m13 * r.m31 + l.m14 * r.m41;
        m.m12 = l.m11 * r.m12 + l.m12 * r.m22 + l.m13 * r.m32 + l.m14 * r.m42;
        m.m13 = l.m11 * r.m13 + l.m12 * r.m23 + l.m13 * r.m33 + l.m14 * r.m43;
        m.m14 = l.m11 * r.m14 + l.m12 * r.m24 + l.m13 * r.m34 + l.m14 * r.m44;

        m.m21 = l.m21 * r.m11 + l.m22 * r.m21 + l.m23 * r.m31 + l.m24 * r.m41;
        m.m22 = l.m21 * r.m12 + l.m22 * r.m22 + l.m23 * r.m32 + l.m24 * r.m42;
        m.m23 = l.m21 * r.m13 + l.m22 * r.m23 + l.m23 * r.m33 + l.m24 * r.m43;
        m.m24 = l.m21 * r.m14 + l.m22 * r.m24 + l.m23 * r.m34 + l.m24 * r.m44;

        m.m31 = l.m31 * r.m11 + l.m32 * r.m21 + l.m33 * r.m31 + l.m34 * r.m41;
        m.m32 = l.m31 * r.m12 + l.m32 * r.m22 + l.m33 * r.m32 + l.m34 * r.m42;
        m.m33 = l.m31 * r.m13 + l.m32 * r.m23 + l.m33 * r.m33 + l.m34 * r.m43;
        m.m34 = l.m31 * r.m14 + l.m32 * r.m24 + l.m33 * r.m34 + l.m34 * r.m44;

        m.m41 = l.m41 * r.m11 + l.m42 * r.m21 + l.m43 * r.m31 + l.m44 * r.m41;
        m.m42 = l.m41 * r.m12 + l.m42 * r.m22 + l.m43 * r.m32 + l.m44 * r.m42;
        m.m43 = l.m41 * r.m13 + l.m42 * r.m23 + l.m43 * r.m33 + l.m44 * r.m43;
        m.m44 = l.m41 * r.m14 + l.m42 * r.m24 + l.m43 * r.m34 + l.m44 * r.m44;

        return m;
    }

    /**
     * Treats pt as (x, y, z, 1) and overwrites its first three entries with the transformed
     * coordinates divided by the resulting w. A zero w yields infinite or NaN values rather than
     * an exception.
     */
    public void projectPoint(double[] pt) {
        double x = m11 * pt[0] + m12 * pt[1] + m13 * pt[2] + m14;
        double y = m21 * pt[0] + m22 * pt[1] + m23 * pt[2] + m24;
        double z = m31 * pt[0] + m32 * pt[1] + m33 * pt[2] + m34;
        double s = m41 * pt[0] + m42 * pt[1] + m43 * pt[2] + m44;

        pt[0] = x / s;
        pt[1] = y / s;
        pt[2] = z / s;
    }

    @Override
    public Matrix clone() {
        Matrix m = new Matrix();
        m.m11 = m11;
        m.m12 = m12;
        m.m13 = m13;
        m.m14 = m14;
        m.m21 = m21;
        m.m22 = m22;
        m.m23 = m23;
        m.m24 = m24;
        m.m31 = m31;
        m.m32 = m32;
        m.m33 = m33;
        m.m34 = m34;
        m.m41 = m41;
        m.m42 = m42;
        m.m43 = m43;
        m.m44 = m44;
        return m;
    }
}
