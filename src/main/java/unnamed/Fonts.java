package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Fonts {
    /** Dark text for the light bars and panels; the small font is white, for dark ones. */
    public static final Fonts normal = new Fonts(Font.SIZE_MEDIUM, 0x102020);
    public static final Fonts small = new Fonts(Font.SIZE_SMALL, 0xffffff);
    private final Font font;
    private final int color;

    private Fonts(int size, int color) {
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        this.color = color;
    }

    /**
     * Align is 0 for left, 1 for right and 2 for centre; y is the top of the text.
     */
    public final void drawString(Graphics g, String text, int x, int y, int align) {
        g.setFont(this.font);
        g.setColor(this.color);
        // The TOP anchor makes y the top of the text.
        g.drawString(text, x, y, Graphics.TOP | (align == 0 ? Graphics.LEFT : align == 1 ? Graphics.RIGHT : Graphics.HCENTER));
    }

    public final int getWidth(String text) {
        return this.font.stringWidth(text);
    }

    /**
     * Breaks the text into lines no wider than width, at spaces and at line breaks.
     */
    public final Vector wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        // Using <= means text ending in a line break yields a final empty line: "a\n" gives "a"
        // and "". Empty text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            String paragraph = text.substring(start, end < 0 ? text.length() : end);
            String line = "";
            int word = 0;
            while (word < paragraph.length()) {
                int space = paragraph.indexOf(' ', word);
                String next = paragraph.substring(word, space < 0 ? paragraph.length() : space);
                String joined = line.length() == 0 ? next : line + " " + next;
                // A word wider than width still gets a line of its own and is never split. "ab
                // cd", where only "ab" fits, gives "ab" and "cd".
                if (line.length() > 0 && this.getWidth(joined) > width) {
                    lines.addElement(line);
                    line = next;
                } else {
                    line = joined;
                }
                // Moves past the space just used. Consecutive spaces yield empty words, which
                // still join with a space.
                word = space < 0 ? paragraph.length() : space + 1;
            }
            lines.addElement(line);
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        return lines;
    }
}
