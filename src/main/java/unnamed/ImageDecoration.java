/*
 * Sprite that draws its image centred on x, y, and draws nothing while the image is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDecoration extends Sprite {
    public Image image;

    public ImageDecoration(int x, int y, Image image) {
        super(x, y);
        this.image = image;
    }

    public final void paint(Graphics g) {
        if (this.image != null) {
            g.drawImage(this.image, this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
