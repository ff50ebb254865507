/*
 * Moves a pet toward its owner at 3 pixels per axis each update: horizontally only beyond 20
 * pixels, vertically beyond 4. It therefore trails beside the owner. It starts 20 pixels left of
 * its owner and takes the owner's id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A player's pet, which keeps within 20 pixels of its owner. A blank placeholder figure.
 */
public final class Companion extends Entity {
    public Avatar owner;

    public Companion(Avatar owner) {
        this.owner = owner;
        this.id = owner.id;
        this.x = owner.x - 20;
        this.y = owner.y;
    }

    public final void update() {
        int dx = this.owner.x - this.x;
        int dy = this.owner.y - this.y;
        if (MathUtil.abs(dx) > 20) {
            this.x += dx > 0 ? 3 : -3;
        }
        if (MathUtil.abs(dy) > 4) {
            this.y += dy > 0 ? 3 : -3;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0xe0a020);
        g.fillRect(this.x - 5, this.y - 10, 10, 10);
    }
}
