/*
 * Sells an item at the shop in column 20 and checks the money, the item list and the character
 * page. The server starts each player with 100 money and items 1 and 2; selling item 1, priced 10,
 * leaves item 2, "Cá", and 110 money.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import main.Application;
import main.Game;
import main.GameMidlet;
import main.GameScreen;

public class SellTest {
    @Test
    public void sellingAnItemPaysItsPriceAndShowsInBanThan() throws Exception {
        Game.login("Sell");
        Avatar player = GameMidlet.player;
        assertEquals(100, player.money);
        int fire = Application.canvas.getKeyCode(Canvas.FIRE);
        Game.bump(20, () -> GameScreen.activeDialog instanceof ChoiceMenu);
        // The first menu is kept so the wait can tell when the next dialog takes its place.
        PopupDialog items = GameScreen.activeDialog;
        Game.press(fire);
        Game.waitFor(() -> GameScreen.activeDialog != items && GameScreen.activeDialog != null);
        Game.press(fire);
        Game.waitFor(() -> player.money == 110);
        assertEquals(1, player.items.size());
        assertEquals("Cá", ((Item) player.items.elementAt(0)).name);
        // Key -6 opens the game menu, and FIRE on its first entry shows the character page in
        // InfoDialog.
        Game.press(-6);
        Game.waitFor(() -> GameScreen.menu.isOpen);
        Game.press(fire);
        Game.waitFor(() -> GameScreen.activeDialog == InfoDialog.getInstance());
        // The summary is built from the player's fields, so it shows the money after the sale.
        assertTrue(CharacterInfo.summarize(player).indexOf("Tiền: 110 xu") >= 0);
    }
}
