/*
 * Runs tile actions on map 1 after one shared login. Game.bump puts the player below a row-1 tile
 * and holds UP until a result shows, whether as a HUD line, a dialog or the overlay.
 */
package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ChoiceMenu;
import unnamed.HudController;

public class TileActionTest {
    @BeforeClass
    public static void logIn() throws Exception {
        Game.login("Tile");
    }

    @Test
    public void arenaRoomTileAnswersInTheHud() throws Exception {
        // The HUD line is the server's MESSAGE for arena room 1.
        Game.bump(52, () -> HudController.messages.contains("Phòng 1: 1 người"));
    }

    @Test
    public void shopkeeperGreetsOncePerApproach() throws Exception {
        // Standing at (36, 4) first moves the player away, so the next arrival at (31, 2) counts
        // as a new approach.
        Game.standOn(36, 4);
        Game.waitFor(() -> GameScreen.speechBubble == null);
        Game.standOn(31, 2);
        Game.waitFor(() -> GameScreen.speechBubble != null);
        Game.waitFor(() -> GameScreen.speechBubble == null);
        // Staying near after the bubble is gone must not bring it back.
        Thread.sleep(500);
        assertNull(GameScreen.speechBubble);
        // Leaving and coming back must greet again.
        Game.standOn(36, 4);
        Thread.sleep(300);
        Game.standOn(31, 2);
        Game.waitFor(() -> GameScreen.speechBubble != null);
    }

    @Test
    public void exitTileDepartsThenOffersTheWorldMap() throws Exception {
        Game.bump(2, () -> unnamed.Overlay.active);
        Game.waitFor(() -> GameScreen.activeDialog instanceof ChoiceMenu);
        // By the time the choice menu shows, the overlay must already be gone.
        assertFalse(unnamed.Overlay.active);
        Game.onGameThread(GameScreen::closeDialog);
    }
}
