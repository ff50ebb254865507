package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A still thing on the map: a building entrance draws WorldMap.tileImages[classId] with its
 * bottom-left at x, y; a negative id draws nothing.
 */
public class Sprite extends Actor {
    public int classId = -1;

    public Sprite(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * width is not kept.
     */
    public Sprite(int classId, int x, int y, int width) {
        this(x, y);
        this.classId = classId;
    }

    public void update() {
    }

    public void paint(Graphics g) {
        // A negative id is checked before the array is read; a missing image draws nothing.
        if (this.classId >= 0 && WorldMap.tileImages[this.classId] != null) {
            g.drawImage(WorldMap.tileImages[this.classId], this.x, this.y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
