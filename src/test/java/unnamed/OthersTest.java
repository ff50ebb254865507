/*
 * Brings extra players onto map 1 through Peer, which logs in on its own socket, and checks how
 * the game shows them: arrival with a companion and removal on LEAVE, switching focus, a duel seen
 * on both games, and weather kept across a map change. One login is shared by all tests, and each
 * test closes its peers so the server sends LEAVE. Game.start runs the server with a two-second
 * weather period, and the weather test relies on it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Application;
import main.Game;
import main.GameMidlet;
import main.GameScreen;
import main.Peer;

/**
 * Other players on the map, focus, duels and weather, with a second game on the server.
 */
public class OthersTest {
    @BeforeClass
    public static void logIn() throws Exception {
        Game.login("Mot");
    }

    @Test
    public void anotherPlayerAppearsWithItsCompanionAndLeaves() throws Exception {
        Peer hai = new Peer("Hai");
        // The server sends an ENTER for the new peer to everyone already on map 1.
        Game.waitFor(() -> WorldMap.findAvatar(hai.id) != null);
        Avatar other = WorldMap.findAvatar(hai.id);
        assertEquals("Hai", other.name);
        // The server writes companion type 0 in ENTER, and the game has to add a companion for the
        // avatar.
        assertNotNull(WorldMap.findCompanion(other.id));
        hai.close();
        Game.waitFor(() -> WorldMap.findAvatar(hai.id) == null);
        // The companion must go together with its owner.
        assertNull(WorldMap.findCompanion(other.id));
    }

    @Test
    public void focusTakesANearPlayerAndTiepMovesOn() throws Exception {
        Game.standOn(10, 3);
        Peer ba = new Peer("Ba");
        Peer bon = new Peer("Bon");
        // With the player at column 10, Ba stands one tile east and Bon one tile west, at x 264
        // and 216.
        ba.moveTo(11 * 24, 3 * 24 + 12);
        bon.moveTo(9 * 24, 3 * 24 + 12);
        Game.waitFor(() -> WorldMap.focusTarget != null && HudController.selectedAvatar == WorldMap.focusTarget);
        Entity first = WorldMap.focusTarget;
        // Waiting until both MOVE frames are applied leaves two candidates for the focus switch.
        Game.waitFor(() -> {
            Avatar a = WorldMap.findAvatar(ba.id);
            Avatar b = WorldMap.findAvatar(bon.id);
            return a != null && b != null && a.x == 11 * 24 && b.x == 9 * 24;
        });
        // Key code -7 has to move the focus from the first target to another player, and the HUD
        // selection has to follow it.
        Game.press(-7);
        Game.waitFor(() -> WorldMap.focusTarget != first && WorldMap.focusTarget != null);
        assertSame(HudController.selectedAvatar, WorldMap.focusTarget);
        ba.close();
        bon.close();
    }

    @Test
    public void duelShotFliesThenHitsOnBothGames() throws Exception {
        Game.standOn(20, 3);
        Peer nam = new Peer("Nam");
        nam.moveTo(22 * 24, 3 * 24 + 12);
        // Nam stands two tiles east; the HUD has to select it on its own.
        Game.waitFor(() -> HudController.selectedAvatar != null && HudController.selectedAvatar.id == nam.id);
        Avatar target = HudController.selectedAvatar;
        // Key -6 opens the menu, DOWN moves to the next entry and FIRE asks for a duel with the
        // selected player.
        Game.press(-6);
        Game.press(Application.canvas.getKeyCode(Canvas.DOWN));
        Game.press(Application.canvas.getKeyCode(Canvas.FIRE));
        // Both avatars are marked as in a duel while the shot flies; once the target's mark
        // clears, the hit effect must be showing.
        Game.waitFor(() -> GameMidlet.player.inDuel && target.inDuel);
        Game.waitFor(() -> !target.inDuel);
        assertFalse(GameMidlet.player.inDuel);
        assertTrue(showsHit());
        // Command 12 is the server's DUEL frame, which it sends to both the attacker and the
        // target.
        assertTrue(nam.received.contains((byte) 12));
        Game.waitFor(() -> !showsHit());
        nam.close();
    }

    @Test
    public void weatherFromTheServerStaysOnTheNextMap() throws Exception {
        // Waiting for none and then rain lines the test up with the server's cycle of -1, 0, 1.
        Game.waitFor(() -> WorldMap.pendingLevel == -1);
        Game.waitFor(() -> WorldMap.pendingLevel == 0);
        assertTrue(hasWeather((byte) 0));
        Game.standOn(5, 1);
        // Walking left from tile (5, 1) has to load map index 1.
        Game.hold(Canvas.LEFT, () -> WorldMap.currentMapId == 1 && GameScreen.currentScreen == GameScreen.instance);
        // The current weather level must still have live particles on the new map.
        Game.waitFor(() -> hasWeather(WorldMap.pendingLevel));
        assertNotEquals(-1, WorldMap.pendingLevel);
        // Going back to map 0 leaves the next tests where they expect to be.
        Game.hold(Canvas.LEFT, () -> WorldMap.currentMapId == 0 && GameScreen.currentScreen == GameScreen.instance);
    }

    private static boolean showsHit() {
        for (int i = 0; i < WorldMap.particles.size(); i++) {
            // A hit shows as any particle whose drawable is a TimedEffect.
            if (((WorldObject) WorldMap.particles.elementAt(i)).drawable instanceof TimedEffect) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasWeather(byte level) {
        for (int i = 0; i < GameScreen.effects.size(); i++) {
            // Every entry of GameScreen.effects is cast to WeatherParticles, and only unfinished
            // ones count.
            WeatherParticles weather = (WeatherParticles) GameScreen.effects.elementAt(i);
            if (!weather.finished && weather.level == level) {
                return true;
            }
        }
        return false;
    }
}
