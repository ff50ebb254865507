package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything on the map: x, y is the point it stands on, in map pixels.
 */
public abstract class Actor {
    public int x;
    public int y;

    /**
     * Movement goes in update; paint draws in map pixels around x, y.
     */
    public abstract void update();

    public abstract void paint(Graphics g);
}
