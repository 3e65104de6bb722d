// Stand-in for the bundled map clustering utility's projected point: x and y on the Web Mercator
// square, west to east and north to south.
package app.property;

public class CellBounds {
    public final double x;
    public final double y;

    public CellBounds(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
