/*
 * End-to-end tests that log in once as "Area", move the player into triggers and pick options,
 * then check map ids, positions and HUD messages. choose waits for a ChoiceMenu, presses one
 * direction key unless the choice is fire, and confirms with fire. arrive waits until the map is
 * current and the game screen is showing, then asserts the player's x and a y of 36. Both tests
 * share that login, so each starts wherever the server places the player.
 */
package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ChoiceMenu;
import unnamed.HudController;
import unnamed.WorldMap;

public class AreaTest {
    private static final int FIRE = Application.FIRE;

    @BeforeClass
    public static void logIn() throws Exception {
        Game.login("Area");
    }

    private static void choose(int gameAction) throws Exception {
        Game.waitFor(() -> GameScreen.activeDialog instanceof ChoiceMenu);
        if (gameAction != FIRE) {
            Game.press(Application.canvas.getKeyCode(gameAction));
        }
        Game.press(Application.canvas.getKeyCode(FIRE));
    }

    private static void arrive(int mapIndex, int x) throws Exception {
        // Map ids here are zero-based indexes, and positions are in pixels at 24 per tile, so 3 *
        // 24 is the fourth tile.
        Game.waitFor(() -> WorldMap.currentMapId == mapIndex && GameScreen.currentScreen == GameScreen.instance);
        assertEquals(x, GameMidlet.player.x);
        assertEquals(36, GameMidlet.player.y);
    }

    @Test
    public void houseSlotOpensItsHomesteadWhoseBuildingsAnswerAndWhoseExitsLeave() throws Exception {
        Game.bump(10, () -> GameScreen.activeDialog instanceof ChoiceMenu);
        choose(Application.LEFT);
        arrive(10, 3 * 24);
        Game.bump(8, () -> WorldMap.currentMapId == 25);
        arrive(25, 3 * 24);
        Game.bump(4, () -> HudController.messages.contains("Tường cấp 2"));
        Game.bump(12, () -> HudController.messages.contains("Chuồng cấp 1"));
        Game.bump(14, () -> GameScreen.activeDialog instanceof ChoiceMenu);
        choose(FIRE);
        arrive(10, 5 * 24);
        Game.bump(6, () -> WorldMap.currentMapId == 25);
        Game.bump(16, () -> HudController.messages.contains("Bạn đã rời nhà"));
        choose(FIRE);
        arrive(0, 15 * 24);
    }

    @Test
    public void marketZoneFromMapEighteenLeadsBackToMapOne() throws Exception {
        Game.bump(68, () -> WorldMap.currentMapId == 17);
        arrive(17, 3 * 24);
        Game.bump(4, () -> GameScreen.activeDialog instanceof ChoiceMenu);
        choose(Application.RIGHT);
        arrive(57, 3 * 24);
        Game.hold(Application.LEFT, () -> WorldMap.currentMapId == 0);
        arrive(0, 39 * 24);
    }
}
