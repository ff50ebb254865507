/*
 * Static garden state shared by all code: a level and a position.
 */
package unnamed;

public final class Garden {
    public static int level;
    public static Point position;
}
