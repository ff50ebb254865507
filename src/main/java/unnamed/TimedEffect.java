/*
 * Behaviour for a short-lived particle. It draws the hit-effect frame given by frameIndex at the
 * position fixed at construction, ignoring the paint coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TimedEffect extends ObjectBehavior {
    private final WorldObject entity;
    private final int drawX;
    private final int drawY;

    TimedEffect(WorldMap layer, WorldObject entity, int drawX, int drawY) {
        this.entity = entity;
        this.drawX = drawX;
        this.drawY = drawY;
    }

    public final void paint(Graphics graphics, int x, int y) {
        WorldMap.getHitEffect().drawFrame(this.entity.frameIndex, this.drawX, this.drawY, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
    }

    public final void update() {
        --this.entity.lifeTicks;
        // Once lifeTicks reaches zero or below, the entity leaves WorldMap.particles.
        if(this.entity.lifeTicks <= 0) {
            WorldMap.particles.removeElement(this.entity);
        }

    }
}
