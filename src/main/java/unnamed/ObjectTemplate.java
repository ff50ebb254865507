package unnamed;

import java.util.Vector;

public final class ObjectTemplate {
    public int id;
    /** The tiles the object blocks, as Points relative to its own tile. */
    public Vector cells = new Vector();
}
