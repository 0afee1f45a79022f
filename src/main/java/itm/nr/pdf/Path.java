package itm.nr.pdf;

import java.util.Vector;

// The current path: a list of subpaths, each started by a moveto.
class Path implements Cloneable {
    private Vector subpaths = new Vector();
    private Point current;

    private PathSegments last() {
        return (PathSegments)subpaths.lastElement();
    }

    // a moveto right after another moveto replaces it
    void moveTo(Point p) {
        if (!subpaths.isEmpty() && last().getSegmentCount() == 1) {
            subpaths.removeElementAt(subpaths.size() - 1);
        }
        PathSegments seg = new PathSegments();
        seg.add(p, false);
        subpaths.addElement(seg);
        current = p;
    }

    void lineTo(Point p) {
        last().add(p, false);
        current = p;
    }

    void curveTo(Point c1, Point c2, Point end) {
        last().add(c1, true);
        last().add(c2, false);
        last().add(end, false);
        current = end;
    }

    // closes the last subpath with a line back to its start, which becomes the current point
    void close() {
        PathSegments seg = last();
        current = seg.getPoint(0);
        if (!seg.closed) {
            seg.add(current, false);
            seg.closed = true;
        }
    }

    Point getCurrentPoint() {
        return current;
    }

    // true when some subpath has more than its start point, so there is something to paint
    boolean isOpen() {
        for (int i = 0; i < subpaths.size(); ++i) {
            if (getSubpath(i).getSegmentCount() > 1) {
                return true;
            }
        }
        return false;
    }

    // no moveto yet: there is no current point
    boolean isEmpty() {
        return subpaths.isEmpty();
    }

    int getSubpathCount() {
        return subpaths.size();
    }

    PathSegments getSubpath(int i) {
        return (PathSegments)subpaths.elementAt(i);
    }

    public Object clone() {
        Path that = new Path();
        for (int i = 0; i < subpaths.size(); ++i) {
            that.subpaths.addElement(getSubpath(i).clone());
        }
        that.current = current;
        return that;
    }
}
