/*
 * Singleton HUD that queues server messages, removes the oldest after its display time, and paints
 * up to three as centred bars at the top. Its first getInstance loads the target arrow from the
 * effect archive. The remaining methods either send RequestActions with commands 20 to 23 or close
 * the dialog and menu.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameScreen;

/**
 * The HUD: the server's messages, each shown for a few seconds, and the requests behind the
 * world's panels.
 */
public final class HudController {
    private static HudController instance;
    public static int homeMapId = 1;
    public static int returnMapId;
    public static Avatar selectedAvatar;
    public static Image targetArrow;
    public static Vector messages = new Vector();
    private int messageTicks;

    public static HudController getInstance() {
        if (instance == null) {
            instance = new HudController();
            ResourceLoader.openArchive("/effect.av");
            targetArrow = ResourceLoader.loadImage("arrow");
            ResourceLoader.closeArchive();
        }
        return instance;
    }

    public final void closeAll() {
        GameScreen.closeDialog();
        GameScreen.menu.isOpen = false;
    }

    public static void openWorldMap() {
        new RequestAction((byte) 20, 0).execute();
    }

    public final void openHouseSlot(int slot) {
        new RequestAction((byte) 21, slot).execute();
    }

    public final void openItemPanel(String title, int panel) {
        new RequestAction((byte) 22, panel).execute();
    }

    public final void openPanel(int panel) {
        new RequestAction((byte) 23, panel).execute();
    }

    public final void update() {
        if (messages.size() == 0) {
            this.messageTicks = 0;
        } else if (++this.messageTicks > 30) {
            messages.removeElementAt(0);
            this.messageTicks = 0;
        }
    }

    public final void paint(Graphics g) {
        // Only the first three are drawn; later ones wait and move up as the head is removed.
        for (int i = 0; i < messages.size() && i < 3; i++) {
            String text = (String) messages.elementAt(i);
            int w = Fonts.small.getWidth(text) + 10;
            // The bar is 10 pixels wider than the text and centred: a 60-pixel text gets a
            // 70-pixel bar from centerX - 35.
            ScrollListBox.fillColorRect(GameScreen.centerX - w / 2, 4 + i * 18, w, 16, ScrollListBox.palette[1], g);
            Fonts.small.drawString(g, text, GameScreen.centerX, 5 + i * 18, 2);
        }
    }
}
