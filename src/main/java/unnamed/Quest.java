package unnamed;

import java.util.Vector;

public final class Quest {
    public int id;
    public String name;
    public String description;
    /** Points whose value is the one-based map id. */
    public Vector locations = new Vector();
}
