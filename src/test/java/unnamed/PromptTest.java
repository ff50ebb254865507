/*
 * Tests prompts after one shared login: a three-choice ChoiceMenu built on the game thread whose
 * items record their number in ran and close the dialog, the tournament desk's pages in
 * InfoDialog, and ScrollListBox's tab scrolling and painting.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Application;
import main.Game;
import main.GameScreen;

/**
 * ChoiceMenu's choices and timeout, InfoDialog's pages and ScrollListBox's tabs.
 */
public class PromptTest {
    /**
     * Set by the menu items' commands on the game thread, and read by the tests after the dialog
     * has closed.
     */
    private static int ran;

    @BeforeClass
    public static void logIn() throws Exception {
        Game.login("Prompt");
    }

    private static ChoiceMenu showThree() {
        Vector options = new Vector();
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            // Each item keeps its own n, so choosing the k-th item sets ran to k.
            options.addElement(new MenuItem("" + i, () -> {
                ran = n;
                GameScreen.closeDialog();
            }));
        }
        Game.onGameThread(() -> GameScreen.showOptions("?", options));
        // The new ChoiceMenu is picked up as the active dialog right after showOptions.
        return (ChoiceMenu) GameScreen.activeDialog;
    }

    @Test
    public void leftFromTheFirstChoiceWrapsToTheLast() throws Exception {
        showThree();
        // The selection starts on the first choice, and LEFT wraps it round to the third.
        Game.press(Application.canvas.getKeyCode(Canvas.LEFT));
        Game.press(Application.canvas.getKeyCode(Canvas.FIRE));
        Game.waitFor(() -> GameScreen.activeDialog == null);
        assertEquals(3, ran);
    }

    @Test
    public void timeoutChoosesTheSelectedChoice() throws Exception {
        ChoiceMenu prompt = showThree();
        // RIGHT moves the selection to the second choice before the timeout is armed.
        Game.press(Application.canvas.getKeyCode(Canvas.RIGHT));
        Game.onGameThread(() -> prompt.armTimeout(100));
        Thread.sleep(1000);
        // A second after arming, the dialog must still be open; later it closes by itself and
        // choice 2 runs.
        assertSame(prompt, GameScreen.activeDialog);
        Game.waitFor(() -> GameScreen.activeDialog == null);
        assertEquals(2, ran);
    }

    @Test
    public void tournamentDeskPagesOpenInInfoDialog() throws Exception {
        // Bumping column 50 opens the menu; FIRE takes its first entry, which opens InfoDialog,
        // and a second FIRE closes it.
        Game.bump(50, () -> GameScreen.menu.isOpen);
        Game.press(Application.canvas.getKeyCode(Canvas.FIRE));
        Game.waitFor(() -> GameScreen.activeDialog == InfoDialog.getInstance());
        Game.press(Application.canvas.getKeyCode(Canvas.FIRE));
        Game.waitFor(() -> GameScreen.activeDialog == null);
    }

    @Test
    public void tabsScrollToKeepTheSelectionVisible() throws Exception {
        ScrollListBox box = new ScrollListBox();
        Game.onGameThread(() -> box.open("T", 200, 100, 30));
        // on a touch screen the tabs are 17 apart: (200 - 40) / 17 = 9 visible
        box.selectItem("T", 20);
        // With 9 visible tabs, selecting 20 scrolls to 20 - (9 - 1) = 12, so tab 20 is the last
        // one shown.
        assertEquals(12, box.scrollOffset);
        box.selectItem("T", 5);
        // Tab 5 lies left of the view, so the view scrolls back until 5 is the first tab.
        assertEquals(5, box.scrollOffset);
        box.selectItem("T", 8);
        // Tab 8 lies within 5..13, so the offset does not change.
        assertEquals(5, box.scrollOffset);
        // a wider label leaves room for fewer tabs
        String wide = "Thông tin bản thân";
        box.selectItem(wide, 20);
        // With label width w, (200 - w - 10) / 17 tabs fit, and the offset again puts tab 20 last.
        assertEquals(20 - ((200 - Fonts.normal.getWidth(wide) - 10) / 17 - 1), box.scrollOffset);
    }

    @Test
    public void edgesOfTheTabsBeforeTheSelectionStayInTheTabRow() throws Exception {
        ScrollListBox box = new ScrollListBox();
        Image screen = Image.createImage(240, 320);
        int[] below = new int[1];
        // Paints into an off-screen 240x320 image and reads one pixel ten rows below the box,
        // three pixels in from its left edge.
        Game.onGameThread(() -> {
            box.open("T", 200, 100, 30);
            box.selectItem("T", 2);
            box.paint(screen.getGraphics());
            screen.getRGB(below, 0, 1, box.x + 3, box.y + box.height + 10, 1, 1);
        });
        // The mask drops the alpha byte so that only the RGB value is compared with palette entry
        // 3.
        assertNotEquals(ScrollListBox.palette[3], below[0] & 0xffffff);
    }
}
