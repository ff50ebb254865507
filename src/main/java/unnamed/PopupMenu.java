/*
 * Keeps a list of MenuItems open, moves the selection by keys or a tap on each update, and paints
 * it as a 120-pixel-wide panel whose bottom sits 24 pixels above the screen's bottom. show
 * replaces the list and resets the selection and input. choose closes the menu before it runs the
 * item's Command, so that Command may reopen this menu or open another.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameScreen;

/**
 * A list of MenuItems: up and down move, fire or a tap runs one, the soft keys close it. Align
 * places it at the left (0), right (1) or centre (2).
 */
public final class PopupMenu {
    public boolean isOpen;
    /**
     * Set for one update after the menu closes; the next update on a closed menu clears it.
     */
    public boolean isClosing;
    private Vector items = new Vector();
    private int selected;
    private int align;

    public final void show(Vector items, int align) {
        this.items = items;
        this.align = align;
        this.selected = 0;
        this.isOpen = true;
        this.isClosing = false;
        GameScreen.resetInput();
    }

    private int left() {
        return this.align == 0 ? 4 : this.align == 1 ? GameScreen.width - 124 : GameScreen.centerX - 60;
    }

    private int top() {
        // Rows are 20 pixels high, so with 3 items on a 240-pixel-high screen the first row starts
        // at y = 240 - 24 - 60 = 156.
        return GameScreen.height - 24 - this.items.size() * 20;
    }

    private void choose(int index) {
        this.isOpen = false;
        this.isClosing = true;
        GameScreen.resetInput();
        ((MenuItem) this.items.elementAt(index)).action.execute();
    }

    public final void update() {
        if (!this.isOpen) {
            this.isClosing = false;
            return;
        }
        if (GameScreen.isKeyPressed(2)) {
            // Adding size - 1 before the modulo moves from row 0 to the last row without a
            // negative remainder.
            this.selected = (this.selected + this.items.size() - 1) % this.items.size();
        } else if (GameScreen.isKeyPressed(8)) {
            this.selected = (this.selected + 1) % this.items.size();
        } else if (GameScreen.isKeyPressed(5)) {
            this.choose(this.selected);
        } else if (GameScreen.isKeyPressed(10) || GameScreen.isKeyPressed(11)) {
            this.isOpen = false;
            this.isClosing = true;
        } else if (GameScreen.pointerPressed) {
            // The row comes from the tap's height above the panel's top. A tap outside the
            // 120-pixel-wide list closes the menu without running anything.
            int index = (GameScreen.pointerY - this.top()) / 20;
            if (GameScreen.isPointerInside(this.left(), this.top(), 120, this.items.size() * 20)) {
                this.choose(index);
            } else {
                this.isOpen = false;
                this.isClosing = true;
            }
        }
    }

    public final void paint(Graphics g) {
        int x = this.left();
        int y = this.top();
        ScrollListBox.drawPanel(g, x, y - 6, 120, this.items.size() * 20 + 12);
        for (int i = 0; i < this.items.size(); i++) {
            if (i == this.selected) {
                ScrollListBox.fillColorRect(x + 4, y + i * 20, 112, 20, ScrollListBox.palette[4], g);
            }
            Fonts.normal.drawString(g, ((MenuItem) this.items.elementAt(i)).label, x + 60, y + i * 20 + 2, 2);
        }
    }
}
