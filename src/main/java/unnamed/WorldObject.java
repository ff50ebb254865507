/*
 * A positioned world actor that hands both update and paint to its ObjectBehavior and passes its
 * own x and y to paint. drawable must be set before either is called, and promptState starts at
 * zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WorldObject extends Actor {
    public ObjectBehavior drawable;
    public int frameIndex;
    public int cellWidth;
    public int cellHeight;
    public int groupId;
    public int promptState;
    public int lifeTicks;

    public WorldObject() {
        this.promptState = 0;
    }

    public WorldObject(int x, int y) {
        this.promptState = 0;
        this.x = x;
        this.y = y;
    }

    public final void update() {
        this.drawable.update();
    }

    public final void paint(Graphics graphics) {
        this.drawable.paint(graphics, this.x, this.y);
    }
}
