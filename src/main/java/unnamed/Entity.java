/*
 * Base map object with an id; update and paint do nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Entity extends Actor {
    public static final int MIRROR = 2;
    public int id;

    public void update() {
    }

    public void paint(Graphics g) {
    }
}
