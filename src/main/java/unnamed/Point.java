/*
 * A mutable x, y pair with an optional third value, such as a quest location's map id.
 */
package unnamed;

public final class Point {
    public int x;
    public int y;
    public int value;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y, int value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }
}
