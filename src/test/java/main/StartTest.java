/*
 * Checks the start-up before login and the confirm dialog after it. The first test reads map 1's
 * tiles and sprites as they load behind the menu, then reloads map index 1 on the game thread to
 * see where the player is placed. The second test counts how often a Command runs through the
 * confirm dialog.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Command;
import unnamed.SignMarker;
import unnamed.Sprite;
import unnamed.WorldMap;

public class StartTest {
    /**
     * JUnit creates a new instance for each test, so runs starts at 0 in every test.
     */
    private int runs;

    @Test
    public void mapOneLoadsBehindTheMenu() throws Exception {
        Game.start();
        assertEquals(0, WorldMap.currentMapId);
        assertEquals(1, WorldMap.tileAt(4 * 24, 24));
        assertEquals(25, WorldMap.tileAt(14 * 24, 24));
        assertEquals(39, WorldMap.tileAt(3 * 24, 2 * 24));
        boolean entrance = false;
        boolean marker = false;
        for (int i = 0; i < WorldMap.sprites.size(); i++) {
            Sprite sprite = (Sprite) WorldMap.sprites.elementAt(i);
            // A sprite with classId 0 or more counts as an entrance.
            entrance |= sprite.classId >= 0;
            marker |= sprite instanceof SignMarker && ((SignMarker) sprite).text.equals("vao");
        }
        assertTrue(entrance && marker);
        // arriving from map 2 (index 1), the player stands beside gate 119, the gate of type 1
        Game.onGameThread(() -> {
            WorldMap.currentMapId = 1;
            GameScreen.worldMap.loadMap(1);
        });
        assertEquals(5 * 24, GameMidlet.player.x);
        assertEquals(36, GameMidlet.player.y);
    }

    @Test
    public void confirmRunsItsCommandOnFireAndClosesOnNo() throws Exception {
        Game.login("Ba");
        Command count = () -> runs++;
        Game.onGameThread(() -> GameScreen.confirm("?", count));
        // Fire takes the selected choice and runs count once.
        Game.press(Application.canvas.getKeyCode(Application.FIRE));
        assertEquals(1, runs);
        Game.onGameThread(() -> GameScreen.confirm("?", count));
        // Right moves the selection off the running choice, so the next Fire closes the dialog
        // without running count and runs stays 1.
        Game.press(Application.canvas.getKeyCode(Application.RIGHT));
        Game.press(Application.canvas.getKeyCode(Application.FIRE));
        Game.waitFor(() -> GameScreen.activeDialog == null);
        assertEquals(1, runs);
    }
}
