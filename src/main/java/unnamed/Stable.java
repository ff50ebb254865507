/*
 * The stable's level, set by server command 15, and its map position.
 */
package unnamed;

public final class Stable {
    public static int level;
    public static Point position;
}
