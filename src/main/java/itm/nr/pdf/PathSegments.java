package itm.nr.pdf;

import java.util.Vector;

// One subpath: its points in order. A curve adds three points (two control points and the end),
// and the first of them is marked, so isCurveAt(k) tells that points k to k + 2 form a curve from
// point k - 1.
class PathSegments implements Cloneable {
    private Vector points = new Vector();
    private Vector curves = new Vector();
    boolean closed;

    void add(Point p, boolean curve) {
        points.addElement(p);
        curves.addElement(Boolean.valueOf(curve));
    }

    int getSegmentCount() {
        return points.size();
    }

    boolean isCurveAt(int k) {
        return ((Boolean)curves.elementAt(k)).booleanValue();
    }

    Point getPoint(int k) {
        return (Point)points.elementAt(k);
    }

    public Object clone() {
        PathSegments that = new PathSegments();
        that.points = (Vector)points.clone();
        that.curves = (Vector)curves.clone();
        that.closed = closed;
        return that;
    }
}
