/*
 * A bottom-of-screen popup that shows wrapped title text above one selected choice at a time.
 * Choices are cycled with keys 4 and 6 or by touching either side of the label, and each move
 * copies the chosen MenuItem's action onto the target item, so running the target runs the current
 * choice. show must run before paint or update, because it lays out the box and builds
 * wrappedLines. After armTimeout, update forces key state 5 once the interval has passed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChoiceMenu extends PopupDialog {
    /**
     * Title split to fit the box width; one entry per drawn line.
     */
    private Vector wrappedLines;
    private String title = "";
    private Vector choices = new Vector();
    private int selected = 0;
    private int menuWidth;
    private int menuHeight;
    private int menuX;
    /**
     * When set, paint draws the animated busy indicator.
     */
    public boolean busy = false;
    private int busyFrame = 0;
    /**
     * Cached choices.size() from show; paint and moveSelection use it instead of the vector.
     */
    private int choiceCount = 0;
    public static TileSet busyImage;
    /**
     * Time in tenths of a second when the timeout was armed; -1 means no timeout.
     */
    private long openTime = -1L;
    private long timeoutTicks;

    public ChoiceMenu() {
    }

    static {
        // The archive is opened only around the image load and closed again.
        ResourceLoader.openArchive("/effect.av");
        busyImage = TileSet.load("busy", 16, 16);
        ResourceLoader.closeArchive();
    }

    public final void show(String title, MenuItem target, Vector choices) {
        this.busy = false;
        this.title = title;
        // Layout depends only on the title and screen width, so it can run before the choices are
        // taken.
        this.layout();
        this.target = target;
        this.selected = 0;
        if(choices != null) {
            this.choices = choices;
            // With a non-null vector, element 0 must exist and target must be non-null, because
            // its action is copied at once. An empty vector makes elementAt throw.
            MenuItem item = (MenuItem) this.choices.elementAt(this.selected);
            this.target.action = item.action;
        } else {
            // A null argument empties whichever vector is held from the previous show.
            this.choices.removeAllElements();
        }

        this.choiceCount = this.choices.size();
        this.busyFrame = 0;
        this.openTime = -1L;
    }

    public final void armTimeout(int duration) {
        // The interval is 20 ticks of 100 ms, which is two seconds. update compares elapsed tenths
        // against it.
        this.timeoutTicks = 20L;
        this.openTime = System.currentTimeMillis() / 100L;
    }

    public final void layout() {
        // The width shrinks in tiers: a 240 px screen gives 160, 176 gives 136, and 128 gives 108.
        this.menuWidth = main.GameScreen.width - 80;
        if(main.GameScreen.width < 200) {
            this.menuWidth = main.GameScreen.width - 40;
            if(main.GameScreen.width <= 128) {
                this.menuWidth = main.GameScreen.width - 20;
            }
        }

        this.wrappedLines = Fonts.normal.wrap(this.title, this.menuWidth - 16);
        // Each wrapped line takes 15 px plus 20 px padding, with a 55 px floor. For example, 2
        // lines give 50, raised to 55, and 3 lines give 65.
        this.menuHeight = this.wrappedLines.size() * 15 + 20;
        if(this.menuHeight < 55) {
            this.menuHeight = 55;
        }

        this.menuX = main.GameScreen.centerX - this.menuWidth / 2;
    }

    public final void paint(Graphics graphics) {
        // A target adds room for the choice bar, and busy adds less room for the spinner. Only
        // half of either is added to the frame height.
        byte extraHeight = 0;
        if(this.target != null) {
            extraHeight = 12;
        } else if(this.busy) {
            extraHeight = 8;
        }

        byte pointerPad = 0;
        if(main.Application.canvas.hasPointerEvents()) {
            pointerPad = 8;
        }

        // The box bottom sits 10 px above the screen bottom and grows upward with the extra and
        // pointer padding.
        ScrollListBox.drawFrame(graphics, this.menuX , main.GameScreen.height - 10 - this.menuHeight - extraHeight / 2 - pointerPad / 2, this.menuWidth, this.menuHeight + extraHeight / 2 + pointerPad, ScrollListBox.palette[0], ScrollListBox.palette[1], 0);
        if(this.target != null) {
            int barX = this.menuX + 1;
            byte bottomOffset = 35;
            int barWidth = this.menuWidth - 2;
            int barHeight = 16 + pointerPad;
            // Bar behind the choice label, taller by pointerPad on touch screens.
            ScrollListBox.fillColorRect(barX, main.GameScreen.height - bottomOffset - pointerPad / 2, barWidth, barHeight, 15530985, graphics);
        }

        if(this.busy) {
            // The spinner cycles through 8 frames, advancing once per paint.
            if(this.busyFrame >= 8) {
                this.busyFrame = 0;
            }

            busyImage.drawFrame(this.busyFrame++, main.GameScreen.centerX, main.GameScreen.height - 26, 0, Graphics.HCENTER | Graphics.VCENTER, graphics);
        }
        if(this.choiceCount > 0) {
            MenuItem item = (MenuItem)this.choices.elementAt(this.selected);
            Fonts.normal.drawString(graphics, item.label, main.GameScreen.centerX, main.GameScreen.height - 34, 2);
            if(this.choiceCount > 1) {
                // Arrows bracket the label width, widened on touch screens by a third of the menu
                // so there is space to tap either side.
                int arrowSpan = Fonts.normal.getWidth(item.label);
                int extraSpan = 0;
                if(main.Application.canvas.hasPointerEvents()) {
                    extraSpan = this.menuWidth / 3;
                }

                arrowSpan += extraSpan;
                ScrollListBox.drawArrows(graphics, 0, main.GameScreen.centerX - arrowSpan / 2 - 11, main.GameScreen.height - 30, arrowSpan + 17);
            }
        } else if(this.target != null) {
            Fonts.normal.drawString(graphics, this.target.label, main.GameScreen.centerX, main.GameScreen.height - 34, 2);
        }

        for(int line = 0; line < this.wrappedLines.size(); ++line) {
            String lineText = (String)this.wrappedLines.elementAt(line);
            // The text block is centred on the box middle: each line moves down 12 px, the whole
            // block shifts up 6 px per line, and the block sits extraHeight higher when there is a
            // bar or spinner.
            int textY = main.GameScreen.height - 13 - this.menuHeight / 2 - this.wrappedLines.size() * 6 + line * 12 - extraHeight;
            Fonts.small.drawString(graphics, lineText, main.GameScreen.centerX, textY - pointerPad / 2, 2);
        }

    }

    /**
     * Wraps at both ends. With 3 choices, -1 from 0 gives 2 and +1 from 2 gives 0. target must be
     * non-null whenever choices exist.
     */
    private void moveSelection(int step) {
        if(this.choiceCount > 0) {
            this.selected += step;
            if(this.selected < 0) {
                this.selected = this.choiceCount - 1;
            }

            if(this.selected >= this.choiceCount) {
                this.selected = 0;
            }

            MenuItem selectedItem = (MenuItem)this.choices.elementAt(this.selected);
            this.target.action = selectedItem.action;
        }
    }

    public final void update() {
        if(this.openTime != -1L && System.currentTimeMillis() / 100L - this.openTime > this.timeoutTicks) {
            // Once elapsed tenths exceed timeoutTicks, key state 5 is set on every update until
            // the menu changes.
            main.GameScreen.keyStates[5] = true;
        }

        if(main.GameScreen.isKeyPressed(4)) {
            this.moveSelection(-1);
        } else if(main.GameScreen.isKeyPressed(6)) {
            this.moveSelection(1);
        }

        if(main.GameScreen.pointerPressed) {
            int touchWidth = 0;
            byte pointerPad = 0;
            if(main.Application.canvas.hasPointerEvents()) {
                pointerPad = 8;
            }

            if(this.choices != null && this.choices.size() > 0) {
                MenuItem selectedItem = (MenuItem)this.choices.elementAt(this.selected);
                // The tap area is the label width plus 9 px on each side.
                touchWidth = Fonts.normal.getWidth(selectedItem.label) + 9 + 9;
            } else if(this.target != null) {
                touchWidth = Fonts.normal.getWidth(this.target.label) + 9 + 9;
            }

            // A tap on the label strip runs the current action and clears the input so the press
            // is not handled again.
            if(this.target != null && main.GameScreen.isPointerInside(main.GameScreen.centerX - touchWidth / 2, main.GameScreen.height - 36 - pointerPad / 2, touchWidth, 16 + pointerPad)) {
                this.target.action.execute();
                main.GameScreen.resetInput();
                main.GameScreen.pointerPressed = false;
            } else if(main.GameScreen.isPointerInside(this.menuX, main.GameScreen.height - 36 - pointerPad / 2, this.menuWidth, 16 + pointerPad)) {
                // A positive offset means the tap was left of centre. Only taps beyond half the
                // label width move the selection.
                int offset = main.GameScreen.centerX - main.GameScreen.pointerX;
                if(offset > touchWidth / 2) {
                    this.moveSelection(-1);
                } else if(offset < -touchWidth / 2) {
                    this.moveSelection(1);
                }

                // The press is consumed even when it lands on the label band without changing the
                // selection.
                main.GameScreen.pointerPressed = false;
            }
        }

        super.update();
    }
}
