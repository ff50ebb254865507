package unnamed;

import java.util.Vector;

/** Where birds land on the map, and where they fly in from. */
public final class FlyingObjects {
    /**
     * Static, so the points are shared by the whole game until the lists are emptied.
     */
    public static Vector landingPoints = new Vector();
    public static Vector spawnPoints = new Vector();
}
