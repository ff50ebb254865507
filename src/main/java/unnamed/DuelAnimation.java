package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameScreen;

/**
 * The duel's shot: it flies from the attacker to the target, then the hit shows at the target and
 * both leave the duel.
 */
final class DuelAnimation extends ObjectBehavior {
    private final WorldObject shot;
    private final Avatar attacker;
    private final Avatar target;

    DuelAnimation(WorldObject shot, Avatar attacker, Avatar target) {
        this.shot = shot;
        this.attacker = attacker;
        this.target = target;
    }

    public final void update() {
        int dx = this.target.x - this.shot.x;
        // Aims 10 pixels below the target's point, because paint draws the shot 24 pixels above
        // its own point.
        int dy = this.target.y + 10 - this.shot.y;
        // Arrival is within 8 pixels on both axes, one step's reach. A hit removes the shot and
        // ends both players' duel outlines.
        if (MathUtil.abs(dx) <= 8 && MathUtil.abs(dy) <= 8) {
            WorldMap.particles.removeElement(this.shot);
            GameScreen.worldMap.showHit(this.target.x, this.target.y);
            this.attacker.inDuel = false;
            this.target.inDuel = false;
            return;
        }
        this.shot.x += dx > 8 ? 8 : dx < -8 ? -8 : dx;
        this.shot.y += dy > 8 ? 8 : dy < -8 ? -8 : dy;
    }

    public final void paint(Graphics g, int x, int y) {
        g.setColor(0xff6000);
        g.fillArc(x - 4, y - 24, 8, 8, 0, 360);
    }
}
