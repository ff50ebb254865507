package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A small sign with its text ("vao", "thoat" or a quest's name) centred on x, y.
 */
public final class SignMarker extends Sprite {
    public String text;

    public SignMarker(String text, int x, int y) {
        super(x, y);
        this.text = text;
    }

    public final void paint(Graphics g) {
        int w = Fonts.small.getWidth(this.text) + 6;
        g.setColor(0x603010);
        // A box 16 high, centred on y, with 3 pixels of padding either side: text 40 wide gives a
        // 46-wide box starting at x - 23.
        g.fillRect(this.x - w / 2, this.y - 8, w, 16);
        Fonts.small.drawString(g, this.text, this.x, this.y - 7, 2);
    }
}
