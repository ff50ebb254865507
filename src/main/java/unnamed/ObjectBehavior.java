/*
 * Behaviour that a subclass updates and paints at a given position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ObjectBehavior {
    public abstract void update();

    public abstract void paint(Graphics g, int x, int y);
}
