package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameScreen;

/**
 * The player or another player on the map. The figure is a blank placeholder.
 */
public final class Avatar extends Entity {
    public String name = "";
    public int money;
    public Vector items = new Vector();
    public int facing;
    public boolean inDuel;
    public int moveState;
    public int targetIndex = -1;
    public int lastX;
    public int lastY;
    public int walkMode;
    public String profile;
    public int companionType = -1;
    private int goalX;
    private int goalY;
    private boolean moving;

    /**
     * Only sets the goal. Each update then steps toward it.
     */
    public final void moveTo(int x, int y) {
        this.goalX = x;
        this.goalY = y;
        this.moving = true;
    }

    /**
     * One step of at most 4 pixels on each axis toward x, y; true once there.
     */
    public final boolean stepTo(int x, int y) {
        int dx = x - this.x;
        int dy = y - this.y;
        // From x 10 to a goal of 25 the steps are 4, 4, 4, 3: 14, 18, 22, 25, reached on the
        // fourth call.
        dx = dx > 4 ? 4 : dx < -4 ? -4 : dx;
        dy = dy > 4 ? 4 : dy < -4 ? -4 : dy;
        if (dx != 0) {
            // Facing changes only on horizontal movement, so a purely vertical step keeps the last
            // facing.
            this.facing = dx < 0 ? MIRROR : 0;
        }
        this.x += dx;
        this.y += dy;
        return this.x == x && this.y == y;
    }

    /**
     * A move off the map or onto a solid tile is refused, and so is one onto a tile whose action
     * runs; the action runs once until the avatar stands on plain ground again.
     */
    public final boolean isBlocked(int dx, int dy) {
        int x = this.x + dx;
        int y = this.y + dy;
        // Tiles are 24 pixels, so a map 10 tiles wide allows x from 0 to 239.
        if (x < 0 || y < 0 || x >= WorldMap.mapWidth * 24 || y >= WorldMap.mapHeight * 24) {
            return true;
        }
        int type = WorldMap.tileAt(x, y);
        if (type == 39) {
            // Plain ground forgets the last action tile, so stepping onto that tile again runs its
            // action again.
            this.targetIndex = -1;
            return false;
        }
        if (type == 48) {
            return true;
        }
        int index = WorldMap.tileIndexAt(x, y);
        // Pushing into the tile whose action already ran is refused without running it again.
        if (index == this.targetIndex) {
            return true;
        }
        this.targetIndex = index;
        return GameScreen.worldMap.onTileSelected(x, y);
    }

    /**
     * Action 0 stands the avatar still; no other action is drawn differently.
     */
    public final void setAction(byte action) {
        if (action == 0) {
            this.moving = false;
            this.moveState = 0;
        }
    }

    public final void onAdded() {
        WorldMap.addCompanion(this);
    }

    public final void update() {
        // lastX and lastY hold the position from before this update's step.
        this.lastX = this.x;
        this.lastY = this.y;
        if (this.moving && this.stepTo(this.goalX, this.goalY)) {
            this.moving = false;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(this == main.GameMidlet.player ? 0xd04040 : 0x4060d0);
        g.fillRect(this.x - 7, this.y - 28, 14, 28);
        if (this.inDuel) {
            g.setColor(0xffff00);
            g.drawRect(this.x - 8, this.y - 29, 15, 29);
        }
        // The name sits 44 pixels above the standing point, 16 above the top of the 28-pixel
        // figure.
        Fonts.small.drawString(g, this.name, this.x, this.y - 44, 2);
    }
}
