/*
 * Tabbed dialog singleton. Call setPages with titles, lists and texts in matching order before
 * show; show opens the ScrollListBox on tab 0 and makes this the active dialog. update turns left
 * and right into wrapping tab steps, then leaves the rest to PopupDialog. paint wraps the current
 * tab's text again on each frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameScreen;

/**
 * Pages in tabs (ScrollListBox): left and right change the tab; under the tabs, the tab's text
 * wrapped, then its list when it has one. Fire closes it.
 */
public final class InfoDialog extends PopupDialog {
    private static InfoDialog instance;
    private String[] titles;
    private Vector[] lists;
    private Vector texts;
    private int tab;

    public static InfoDialog getInstance() {
        if (instance == null) {
            instance = new InfoDialog();
            instance.target = new MenuItem("Đóng", new CloseDialogAction(GameScreen.worldMap));
        }
        return instance;
    }

    public final void setPages(String[] titles, Vector[] lists, Vector texts) {
        this.titles = titles;
        this.lists = lists;
        this.texts = texts;
    }

    public final void show() {
        this.tab = 0;
        ScrollListBox.getInstance().open(this.titles[0], GameScreen.width - 20, GameScreen.height - 40, this.titles.length);
        GameScreen.activeDialog = this;
        GameScreen.resetInput();
    }

    public final void update() {
        int step = GameScreen.isKeyPressed(4) ? -1 : GameScreen.isKeyPressed(6) ? 1 : 0;
        if (step != 0) {
            // Adding the length before % keeps the result non-negative: with 3 tabs, left from tab
            // 0 gives (0 - 1 + 3) % 3 = 2.
            this.tab = (this.tab + step + this.titles.length) % this.titles.length;
            ScrollListBox.getInstance().selectItem(this.titles[this.tab], this.tab);
        }
        if (GameScreen.pointerPressed) {
            // A tap is turned into a fire key press, so PopupDialog's update handles it like key
            // 5.
            GameScreen.keyStates[5] = true;
        }
        super.update();
    }

    public final void paint(Graphics g) {
        ScrollListBox box = ScrollListBox.getInstance();
        box.paint(g);
        Vector lines = Fonts.normal.wrap((String) this.texts.elementAt(this.tab), box.width - 20);
        if (this.lists[this.tab] != null) {
            for (int i = 0; i < this.lists[this.tab].size(); i++) {
                // List entries are appended after the wrapped text and drawn as plain lines, so
                // they must be Strings for the cast when drawing.
                lines.addElement(this.lists[this.tab].elementAt(i));
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            // Lines are drawn 16 pixels apart, starting 24 pixels below the box top.
            Fonts.normal.drawString(g, (String) lines.elementAt(i), box.x + 10, box.y + 24 + i * 16, 0);
        }
    }
}
