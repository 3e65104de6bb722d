// Stand-in for the bundled map clustering utility's projected point: x and y on the Web Mercator
// square, west to east and north to south.
package app.property;

public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
