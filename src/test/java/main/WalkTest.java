/*
 * Walks the logged-in player through gate 119 from map 1 to map index 1 and back, holding RIGHT
 * and then LEFT until each map has loaded and the game screen is current, and checks where the
 * player arrives.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.WorldMap;

public class WalkTest {
    @Test
    public void walksThroughGate119ToMapTwoAndBack() throws Exception {
        Game.login("Gate");
        assertEquals(0, WorldMap.currentMapId);
        assertTrue(WorldMap.actors.contains(GameMidlet.player));
        Game.hold(Application.RIGHT, () -> WorldMap.currentMapId == 1 && GameScreen.currentScreen == GameScreen.instance);
        assertEquals(5 * 24, GameMidlet.player.x);
        Game.hold(Application.LEFT, () -> WorldMap.currentMapId == 0 && GameScreen.currentScreen == GameScreen.instance);
        assertEquals(5 * 24, GameMidlet.player.x);
        assertEquals(36, GameMidlet.player.y);
    }
}
