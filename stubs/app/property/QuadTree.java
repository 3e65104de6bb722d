// Stand-in for the bundled map clustering utility's point quad tree: items are kept by their
// projected point, and a node that holds too many splits into four quarters.
package app.property;

import java.util.ArrayList;
import java.util.List;

public class QuadTree<T extends QuadTree.QuadTreeItem> {
    private static final int MAX_ITEMS = 50;
    private static final int MAX_DEPTH = 40;

    public interface QuadTreeItem {
        Point getPoint();
    }

    private final double minX;
    private final double maxX;
    private final double minY;
    private final double maxY;
    private final int depth;
    private List<T> items = new ArrayList<T>();
    private List<QuadTree<T>> children;

    public QuadTree(double minX, double maxX, double minY, double maxY) {
        this(minX, maxX, minY, maxY, 0);
    }

    private QuadTree(double minX, double maxX, double minY, double maxY, int depth) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.depth = depth;
    }

    /**
     * Unlike the clustering utility's PointQuadTree, which drops an item whose point lies outside
     * its bounds, this stub keeps it and files it in the nearest quarter.
     */
    public void add(T item) {
        if (children != null) {
            child(item.getPoint()).add(item);
            return;
        }
        items.add(item);
        if (items.size() > MAX_ITEMS && depth < MAX_DEPTH) {
            double midX = (minX + maxX) / 2;
            double midY = (minY + maxY) / 2;
            children = new ArrayList<QuadTree<T>>(4);
            children.add(new QuadTree<T>(minX, midX, minY, midY, depth + 1));
            children.add(new QuadTree<T>(midX, maxX, minY, midY, depth + 1));
            children.add(new QuadTree<T>(minX, midX, midY, maxY, depth + 1));
            children.add(new QuadTree<T>(midX, maxX, midY, maxY, depth + 1));
            List<T> moved = items;
            items = null;
            for (T each : moved) {
                child(each.getPoint()).add(each);
            }
        }
    }

    public boolean remove(T item) {
        return children != null ? child(item.getPoint()).remove(item) : items.remove(item);
    }

    public void clear() {
        children = null;
        items = new ArrayList<T>();
    }

    private QuadTree<T> child(Point point) {
        int index = (point.x < (minX + maxX) / 2 ? 0 : 1) + (point.y < (minY + maxY) / 2 ? 0 : 2);
        return children.get(index);
    }
}
