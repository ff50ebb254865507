package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.WorldMap;

public class WalkTest {
    private static void hold(int gameAction, Game.Condition until) throws Exception {
        int key = Application.canvas.getKeyCode(gameAction);
        Application.canvas.keyPressed(key);
        try {
            Game.waitFor(until);
        } finally {
            Application.canvas.keyReleased(key);
        }
    }

    @Test
    public void walksThroughGate119ToMapTwoAndBack() throws Exception {
        Game.login("Gate");
        assertEquals(0, WorldMap.currentMapId);
        assertTrue(WorldMap.actors.contains(GameMidlet.player));
        hold(Application.RIGHT, () -> WorldMap.currentMapId == 1 && GameScreen.currentScreen == GameScreen.instance);
        assertEquals(5 * 24, GameMidlet.player.x);
        hold(Application.LEFT, () -> WorldMap.currentMapId == 0 && GameScreen.currentScreen == GameScreen.instance);
        assertEquals(5 * 24, GameMidlet.player.x);
        assertEquals(36, GameMidlet.player.y);
    }
}
