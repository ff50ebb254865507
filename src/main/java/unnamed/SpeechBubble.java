package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A line of speech over a map position, shown for a number of updates.
 */
public final class SpeechBubble {
    private int ticks;
    private final String text;
    private int x;
    private int y;

    public SpeechBubble(int ticks, String text) {
        this.ticks = ticks;
        this.text = text;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * True once its ticks are spent.
     */
    public final boolean update() {
        // Counts down first: ticks of 1 end on the first update, and 0 or less also ends at once.
        return --this.ticks <= 0;
    }

    public final void paint(Graphics g) {
        int w = Fonts.small.getWidth(this.text) + 10;
        ScrollListBox.drawBorderedBox(g, this.x - w / 2, this.y - 10, w, 20);
        Fonts.small.drawString(g, this.text, this.x, this.y - 7, 2);
    }
}
