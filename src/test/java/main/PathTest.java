/*
 * Checks tap-to-walk on map 1 after one login shared by every test. Each tap is turned from a tile
 * centre into a screen point using the camera, then the test waits for moveState 0 and checks
 * where the player stopped. The tests share the player and the map, and one of them writes solid
 * tiles, so each test places the player with Game.standOn first.
 */
package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Camera;
import unnamed.InfoDialog;
import unnamed.WorldMap;

/**
 * A tap walks the path that WorldMap.handleTouch searches.
 */
public class PathTest {
    @BeforeClass
    public static void logIn() throws Exception {
        Game.login("Path");
    }

    private static void tapTile(int tileX, int tileY) throws Exception {
        int[] at = new int[2];
        // Camera is read on the game thread so both offsets come from one frame; tile (12, 5) has
        // its centre at map x 12 * 24 + 12 = 300, minus Camera.x.
        Game.onGameThread(() -> {
            at[0] = tileX * 24 + 12 - Camera.x;
            at[1] = tileY * 24 + 12 - Camera.y;
        });
        Game.tap(at[0], at[1]);
        // moveState 0 is taken as the end of the walk.
        Game.waitFor(() -> GameMidlet.player.moveState == 0);
    }

    @Test
    public void goesRoundASolidTile() throws Exception {
        // the map object from the server blocks tiles 10 and 11 of row 5
        assertEquals(48, WorldMap.tileAt(10 * 24, 5 * 24));
        // From column 9 the straight way east to column 12 crosses the blocked tiles, so reaching
        // column 12 shows a detour.
        Game.standOn(9, 5);
        tapTile(12, 5);
        // Dividing a pixel position by 24 gives the tile index.
        assertEquals(12, GameMidlet.player.x / 24);
        assertEquals(5, GameMidlet.player.y / 24);
    }

    @Test
    public void walksUpToATappedDoorAndOpensIt() throws Exception {
        Game.standOn(16, 4);
        tapTile(16, 1);
        Game.waitFor(() -> GameScreen.activeDialog == InfoDialog.getInstance());
        assertEquals(16, GameMidlet.player.x / 24);
        // The player stops in row 2, below the door in row 1, and the door's action opens
        // InfoDialog.
        assertEquals(2, GameMidlet.player.y / 24);
        // Closing the dialog keeps it from being open in later tests.
        Game.onGameThread(GameScreen::closeDialog);
    }

    @Test
    public void staysWhenNoWayLeadsThere() throws Exception {
        Game.onGameThread(() -> {
            // Tile (20, 4) is walled in on all four sides with 48, the value a blocked tile reads
            // as, so no path reaches it.
            WorldMap.setTileXY(19, 4, (byte) 48);
            WorldMap.setTileXY(21, 4, (byte) 48);
            WorldMap.setTileXY(20, 3, (byte) 48);
            WorldMap.setTileXY(20, 5, (byte) 48);
        });
        Game.standOn(23, 4);
        tapTile(20, 4);
        // The extra pause lets any late step show before the exact pixels are checked.
        Thread.sleep(300);
        assertEquals(23 * 24 + 12, GameMidlet.player.x);
        assertEquals(4 * 24 + 12, GameMidlet.player.y);
    }

    /** A tap at a map point, handled by the next update. */
    private static void tapAt(int x, int y) {
        // Map points become screen points through the current camera; callers run this inside
        // onGameThread so that the press and the release fall between two updates.
        Application.canvas.pointerPressed(x - Camera.x, y - Camera.y);
        Application.canvas.pointerReleased(x - Camera.x, y - Camera.y);
    }

    @Test
    public void aTapOnTheHerosOwnTileEndsTheEarlierPath() throws Exception {
        Game.standOn(60, 6);
        // The first tap starts a walk six tiles east, and the second tap, on the player's own
        // pixel, has to stop it at column 62.
        Game.onGameThread(() -> tapAt(66 * 24 + 12, 6 * 24 + 12));
        Game.waitFor(() -> GameMidlet.player.x / 24 == 62);
        Game.onGameThread(() -> tapAt(GameMidlet.player.x, GameMidlet.player.y));
        Game.waitFor(() -> GameMidlet.player.moveState == 0);
        // The pause shows that no step of the old path follows.
        Thread.sleep(500);
        assertEquals(62, GameMidlet.player.x / 24);
    }
}
