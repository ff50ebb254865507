package unnamed;

import main.GameMidlet;
import main.GameScreen;

/**
 * The view's top-left corner in map pixels. It follows the player unless the view was dragged in
 * the last second, and it stays inside the map; a map lower than the screen sits at its bottom.
 */
public final class Camera {
    private static Camera instance;
    public static int x;
    public static int y;
    public static int targetX;
    public static int targetY;
    public static long lastScrollTime;
    public static boolean following;

    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    public final void update() {
        // lastScrollTime is in tenths of a second, so a difference under 10 means a drag within
        // the last second.
        if (System.currentTimeMillis() / 100L - lastScrollTime < 10L) {
            return;
        }
        following = true;
        scrollTo(GameMidlet.player.x - GameScreen.width / 2, GameMidlet.player.y - GameScreen.height / 2);
    }

    public static void scrollTo(int toX, int toY) {
        int maxX = WorldMap.mapWidth * 24 - GameScreen.width;
        int maxY = WorldMap.mapHeight * 24 - GameScreen.height;
        x = toX > maxX ? maxX : toX;
        if (x < 0) {
            // A map narrower than the screen gives a negative maxX and is centred: a 200-pixel map
            // on a 240-pixel screen gives x -20, leaving 20 pixels each side.
            x = maxX < 0 ? maxX / 2 : 0;
        }
        // A map lower than the screen gets y = maxY, which puts its bottom on the screen's bottom.
        y = maxY < 0 || toY > maxY ? maxY : toY < 0 ? 0 : toY;
    }

    public static void reset(int mapId) {
        // Zeroing the drag time makes this update follow the player at once.
        lastScrollTime = 0L;
        getInstance().update();
    }
}
