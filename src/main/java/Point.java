/**
 * Mutable pair of integer coordinates; setPosition overwrites both and returns the same object for
 * chaining, and isSamePosition compares both values.
 */
public final class Point {
    public int coordX;

    public int coordY;

    public Point(int x, int y) {
        coordX = x;
        coordY = y;
    }

    public final Point setPosition(int x, int y) {
        coordX = x;
        coordY = y;

        return this;
    }

    public final boolean isSamePosition(Point p) {
        if (coordX == p.coordX && coordY == p.coordY)
            return true;
        else
            return false;
    }
}
