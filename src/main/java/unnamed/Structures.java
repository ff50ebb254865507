package unnamed;

/** The house's built wall, tower and gate. */
public final class Structures {
    /**
     * Levels come from message 15, wall first, then tower.
     */
    public static int wallLevel;
    public static int towerLevel;
    public static Point wallPosition;
    public static Point towerPosition;
    public static Point gatePosition;
}
