package itm.nr.pdf;

// a point in user space
class Point implements Cloneable {
    double x;
    double y;

    Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Object clone() {
        return new Point(x, y);
    }
}
