package itm.nr.pdf;

// A PDF transformation matrix [a b c d e f]: x' = a x + c y + e, y' = b x + d y + f. The fields
// are named as in java.awt.geom.AffineTransform: m00 = a, m10 = b, m01 = c, m11 = d, m02 = e,
// m12 = f.
class Matrix implements Cloneable {
    double m00, m10, m01, m11, m02, m12;

    Matrix(double a, double b, double c, double d, double e, double f) {
        m00 = a;
        m10 = b;
        m01 = c;
        m11 = d;
        m02 = e;
        m12 = f;
    }

    public Object clone() {
        return new Matrix(m00, m10, m01, m11, m02, m12);
    }

    Point transform(Point p) {
        return new Point(m00 * p.x + m01 * p.y + m02, m10 * p.x + m11 * p.y + m12);
    }

    // a distance: the translation is left out
    Point transformDelta(Point p) {
        return new Point(m00 * p.x + m01 * p.y, m10 * p.x + m11 * p.y);
    }

    // the factor by which the matrix scales a length (the square root of its area factor)
    double getScale() {
        return Math.sqrt(Math.abs(m00 * m11 - m01 * m10));
    }

    // this matrix, then that one: [this] x [that] in PDF's row-vector order
    Matrix multiply(Matrix that) {
        return new Matrix(m00 * that.m00 + m10 * that.m01, m00 * that.m10 + m10 * that.m11,
                m01 * that.m00 + m11 * that.m01, m01 * that.m10 + m11 * that.m11,
                m02 * that.m00 + m12 * that.m01 + that.m02, m02 * that.m10 + m12 * that.m11 + that.m12);
    }

    // scaled by s, the translation kept (a font size applied in text space)
    Matrix scaleBy(double s) {
        return new Matrix(s * m00, s * m10, s * m01, s * m11, m02, m12);
    }
}
