/*
 * Draws single frames of a sprite sheet read from the currently open archive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames: frame f is in image column f / columns, row f % columns.
 */
public final class TileSet {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int columns;

    public TileSet(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Counts the frames stacked in one image column. A 96-pixel-high image with 24-pixel
        // frames gives 4, so frame 6 is drawn from x = frameWidth, y = 48.
        this.columns = image.getHeight() / frameHeight;
    }

    public static TileSet load(String name, int frameWidth, int frameHeight) {
        // Reads from the archive opened through ResourceLoader.openArchive, so call it between
        // openArchive and closeArchive.
        return new TileSet(ResourceLoader.loadImage(name), frameWidth, frameHeight);
    }

    public final void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        g.drawRegion(this.image, frame / this.columns * this.frameWidth, frame % this.columns * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }

    public final void draw(int frame, int x, int y, int transform, Graphics g) {
        // Anchors the frame's top-left corner at x, y.
        this.drawFrame(frame, x, y, transform, Graphics.TOP | Graphics.LEFT, g);
    }
}
