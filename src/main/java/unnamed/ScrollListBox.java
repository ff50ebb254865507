/*
 * A single shared tabbed panel that draws a row of overlapping tabs above a content frame,
 * together with static helpers for drawing rounded frames, panels, pulsing arrows and coloured
 * boxes for other dialogs. open sizes the panel and resets per-tab state. selectItem moves the
 * selected tab, sets its text and scrolls the row. setValueAt makes a non-selected tab flash
 * briefly. The images and palette load once in the static block.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollListBox {
    private static TileSet roundImage;
    public static TileSet arrowUpImage;
    public static TileSet arrowImage;
    public static ScrollListBox instance;
    public static int[] palette;
    public int x;
    public int y;
    public int width;
    public int height;
    public int itemWidth;
    private int itemCount;
    public int selectedIndex;
    /**
     * Index of the first tab drawn at the left of the row.
     */
    public int scrollOffset = 0;
    /**
     * Number of tabs that fit: each tab sits lineHeight px right of the previous one, and the last
     * needs a full itemWidth.
     */
    private int visibleCount;
    public int lineHeight = 10;
    /**
     * Per-tab frame offset shown while that tab's timer is 5 or less.
     */
    private int[] values;
    /**
     * Per-tab counters advanced by paint and wrapped back to 0 after reaching 21.
     */
    private int[] timers;
    private String text;

    public ScrollListBox() {
    }

    static {
        ResourceLoader.openArchive("/effect.av");
        roundImage = TileSet.load("round", 8, 8);
        arrowUpImage = TileSet.load("arrowup", 9, 6);
        arrowImage = TileSet.load("ar2", 4, 6);
        ResourceLoader.closeArchive();
        palette = new int[]{6201499, 2378578, 8705740, 2716523, 16701696, 7042560};
    }

    public static ScrollListBox getInstance() {
        if(instance == null) {
            instance = new ScrollListBox();
        }

        return instance;
    }

    public final void open(String text, int width, int height, int count) {
        if (main.GameScreen.touchControls == null) {
            this.lineHeight = 10;
        }
        else {
            // Wider 17 px steps are used only when touch controls exist and the canvas reports
            // pointer events.
            if (main.Application.canvas.hasPointerEvents())
            {
                this.lineHeight = 17;
            }
            else
            {
                this.lineHeight = 10;
            }
        }

        this.text = text;
        this.width = width;
        this.height = height;
        this.itemCount = count;
        this.itemWidth = Fonts.normal.getWidth(text) + 10;
        // Tabs are at least 40 px wide so short labels still leave room for both 8 px corners.
        if(this.itemWidth < 40) {
            this.itemWidth = 40;
        }

        this.center();
        this.selectedIndex = 0;
        this.values = new int[this.itemCount];
        this.timers = new int[this.itemCount];

        for(int index = 0; index < this.itemCount; ++index) {
            this.values[index] = 0;
        }

        // Example: width 176, itemWidth 50 and lineHeight 10 give 12 visible tabs.
        this.visibleCount = (this.width - this.itemWidth) / this.lineHeight;
        this.scrollOffset = 0;
    }

    public final void center() {
        this.x = main.GameScreen.centerX - this.width / 2;
        this.y = main.GameScreen.centerY - this.height / 2;
    }

    public final void setValueAt(int value, int index) {
        // The selected tab never flashes. Others start their timer at MathUtil.random(20), so
        // flashes are staggered.
        if(index != this.selectedIndex) {
            this.values[index] = value;
            this.timers[index] = MathUtil.random(20);
        }
    }

    public final void selectItem(String item, int index) {
        if(this.values != null && index < this.values.length) {
            this.values[index] = 0;
        }

        this.text = item;
        int newWidth = Fonts.normal.getWidth(this.text) + 10;
        // itemWidth only grows here, and visibleCount is recomputed only when it grows.
        if(newWidth > this.itemWidth) {
            this.itemWidth = newWidth;
            this.visibleCount = (this.width - this.itemWidth) / this.lineHeight;
        }

        this.selectedIndex = index;
        // An index at or past visibleCount is placed in the last visible slot. For example, with 5
        // visible, index 7 gives offset 3 and shows tabs 3 to 7.
        if(this.selectedIndex >= this.visibleCount && this.visibleCount > 0) {
            this.scrollOffset = this.selectedIndex - (this.visibleCount - 1);
        }

        // Scrolls back when the selection moves left of the first visible tab.
        if(this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
        }

    }

    /**
     * Replaces both arrays, so every tab's value and timer reset to zero. visibleCount and
     * scrollOffset are left unchanged.
     */
    public final void resize(int count) {
        this.values = new int[count];
        this.timers = new int[count];
        this.itemCount = count;
    }

    public final void paint(Graphics g) {
        main.GameScreen.drawBackdrop(g);
        drawFrame(g, this.x , this.y, this.width, this.height, palette[0], palette[1], 0);
        // tabs before the selected one
        for(int index = this.scrollOffset; index < this.selectedIndex; ++index) {
            // Timers advance on paint, so flash timing follows the frame rate.
            this.timers[index]++;
            if(this.timers[index] > 20) {
                this.timers[index] = 0;
            }

            int frame;
            if(this.timers[index] > 5) {
                frame = 0;
            } else {
                frame = this.values[index];
            }

            roundImage.draw(4 + frame, this.x + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 3, 0, g);
            // The following g.fillRect calls reuse the colour set here, and the next fillColorRect
            // switches to the edge colour.
            fillColorRect(this.x + 8 + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 3, this.itemWidth - 16, 8, palette[2 + frame / 2], g);
            g.fillRect(this.x + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 8 + 3, this.itemWidth - 1, 10);
            fillColorRect(this.x + 8 + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 3, this.itemWidth - 16, 1, palette[3 + frame / 2], g);
            g.fillRect(this.x + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 8 + 3, 1, 11);
            g.fillRect(this.x + 2 + this.itemWidth + (index - this.scrollOffset) * this.lineHeight, this.y + 8 + 3, 1, 11);
        }

        // With fewer items than visible slots, every item is drawn. Otherwise the row ends
        // visibleCount tabs after scrollOffset.
        int end = this.itemCount < this.visibleCount?this.itemCount:this.visibleCount + this.scrollOffset;

        // the selected tab and those after it, drawn back to front
        for(int index = end - 1; index >= this.selectedIndex; --index) {
            int frame;
            this.timers[index]++;
            if(this.timers[index] > 20) {
                this.timers[index] = 0;
            }

            if(this.timers[index] > 5) {
                frame = 0;
            } else {
                frame = this.values[index];
            }

            if(index == this.selectedIndex) {
                // Only the selected tab gets its left corner here, because tabs to its right have
                // their left edge covered by the tab drawn before them.
                roundImage.draw(4 + frame, this.x + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 3, 0, g);
            }

            roundImage.draw(5 + frame, this.x + 3 + this.itemWidth - 8 + (index - this.scrollOffset) * this.lineHeight, this.y + 3, 0, g);
            fillColorRect(this.x + 8 + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 3, this.itemWidth - 16, 8, palette[2 + frame / 2], g);
            g.fillRect(this.x + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 8 + 3, this.itemWidth - 1, 7);
            fillColorRect(this.x + 8 + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 3, this.itemWidth - 16, 1, palette[3 + frame / 2], g);
            g.fillRect(this.x + 3 + (index - this.scrollOffset) * this.lineHeight, this.y + 8 + 3, 1, 11);
            g.fillRect(this.x + 2 + this.itemWidth + (index - this.scrollOffset) * this.lineHeight, this.y + 8 + 3, 1, 11);
        }

        // The content frame uses corner style 1 and starts 18 px down, just below the tab row.
        drawFrame(g, this.x + 3, this.y + 18, this.width - 6, this.height - 21, palette[2], palette[3], 1);
        // This strip joins the selected tab to the content frame so the two read as one shape.
        fillColorRect(this.x + 4 + (this.selectedIndex - this.scrollOffset) * this.lineHeight, this.y + 14, this.itemWidth - 2, this.lineHeight, palette[2], g);
        int textX = this.x + 3 + this.itemWidth / 2 + (this.selectedIndex - this.scrollOffset) * this.lineHeight;
        int textY = this.y + 3 + 10 - 7;
        Fonts.normal.drawString(g, this.text, textX, textY, 2);
    }

    public static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        drawFrame(graphics, x , y , width, height, palette[0], palette[1], 0);
        int inset = 3;
        // Inner frame inset 3 px and drawn with corner style 1.
        drawFrame(graphics, x + inset, y + inset, width - inset * 2, height - inset * 2, palette[2], palette[3], (inset - 2));
    }

    public static void drawFilledBox(Graphics graphics, int x, int y, int width, int height) {
        fillColorRect(x, y, width, height, 14279153, graphics);
    }

    /**
     * Shared by every drawArrows call, so each call advances the pulse.
     */
    private static int frameTick = 0;

    public static void drawArrows(Graphics graphics, int frame, int x, int y, int span) {
        // frameTick / 5 runs 0 to 2, pushing both arrows up to 2 px outward in a 15-call cycle.
        arrowImage.draw(frame, x - frameTick / 5, y, 0, graphics);
        arrowImage.draw(frame, x + span + frameTick / 5, y, 3, graphics);
        if(++frameTick >= 15) {
            frameTick = 0;
        }

    }

    /**
     * style picks a group of four 8x8 corner frames (style << 2), so style 1 uses frames 4 to 7.
     * The fill colour set by the first fillColorRect carries over to the next two fillRect calls,
     * and the border colour carries over to the last three, so reordering these calls changes the
     * colours.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor, int style) {
        roundImage.draw(0 + (style << 2), x, y, 0, g);
        roundImage.draw(1 + (style << 2), x + width - 8, y, 0, g);
        roundImage.draw(2 + (style << 2), x, y + height - 8, 0, g);
        roundImage.draw(3 + (style << 2), x + width - 8, y + height - 8, 0, g);
        fillColorRect(x + 8, y, width - 8 * 2, 8, fillColor, g);
        // The bottom band is 7 px tall, leaving the final row for the border line.
        g.fillRect(x + 8, y + height - 8, width - 8 * 2, 8 - 1);
        g.fillRect(x, y + 8, width, height - 8 * 2);
        fillColorRect(x + 8, y, width - 8 * 2, 1, borderColor, g);
        g.fillRect(x + 8, y + height - 1, width - 8 * 2, 1);
        g.fillRect(x, y + 8, 1, height - 8 * 2);
        g.fillRect(x + width - 1, y + 8, 1, height - 8 * 2);
    }

    public static void drawBorderedBox(Graphics graphics, int x, int y, int width, int height) {
        fillColorRect(x, y, width, height, palette[0], graphics);
        graphics.setColor(palette[2]);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(12450472);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(5738823);
        graphics.drawRect(x + 2, y + 2, width - 2 * 2, height - 2 * 2);
    }

    /**
     * Leaves the colour set on the Graphics, and callers rely on this for the fillRect calls that
     * follow.
     */
    public static void fillColorRect(int x, int y, int width, int height, int color, Graphics graphics) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

}
