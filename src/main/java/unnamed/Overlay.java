package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameScreen;

/**
 * A dark band round the anchor: it opens on arrival (mode 1) and closes on departure (mode -1),
 * after which the world map chooser opens.
 */
public final class Overlay {
    public static boolean active;
    /**
     * Must be set before the first paint.
     */
    public static Point anchor;
    private byte mode;
    private int radius;

    public final void setMode(byte mode) {
        this.mode = mode;
        // Opening grows from radius 0; closing shrinks from the screen width.
        this.radius = mode == 1 ? 0 : GameScreen.width;
        active = true;
    }

    public final void update() {
        // The band moves 24 pixels per update, so on a 240-wide screen a full open or close takes
        // 10 updates.
        this.radius += this.mode == 1 ? 24 : -24;
        // Either limit ends it, but only a closing band opens the world map chooser.
        if (this.radius >= GameScreen.width || this.radius <= 0) {
            active = false;
            if (this.mode == -1) {
                HudController.openWorldMap();
            }
        }
    }

    /**
     * Drawn in map coordinates: everything outside the square of the current radius is dark.
     */
    public final void paint(Graphics g) {
        int left = Camera.x;
        int top = Camera.y;
        int right = Camera.x + GameScreen.width;
        int bottom = Camera.y + GameScreen.height;
        // A shrinking radius can pass below zero; the bands then meet at the anchor.
        int r = this.radius < 0 ? 0 : this.radius;
        g.setColor(0);
        g.fillRect(left, top, GameScreen.width, anchor.y - r - top);
        g.fillRect(left, anchor.y + r, GameScreen.width, bottom - anchor.y - r);
        g.fillRect(left, top, anchor.x - r - left, GameScreen.height);
        g.fillRect(anchor.x + r, top, right - anchor.x - r, GameScreen.height);
    }
}
