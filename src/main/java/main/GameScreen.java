/*
 * Holds the game's shared state as statics and is the in-game screen. update gives input to the
 * open dialog first, then to the popup menu, and only otherwise to the touch button, the soft keys
 * and walking. It then advances the world, weather effects and HUD on every frame, even behind a
 * dialog, and while online sends the player's position whenever it changed. paint layers the
 * world, effects, HUD, touch button, focus label, menu and dialog in that order, so later layers
 * cover earlier ones. showOptions and confirm install a ChoiceMenu as activeDialog, which takes
 * all input until closeDialog clears it.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import unnamed.ChoiceMenu;
import unnamed.CloseDialogAction;
import unnamed.Command;
import unnamed.Fonts;
import unnamed.HudController;
import unnamed.LoadingScreen;
import unnamed.MenuItem;
import unnamed.PopupDialog;
import unnamed.PopupMenu;
import unnamed.MapRequest;
import unnamed.Request;
import unnamed.RequestAction;
import unnamed.Screen;
import unnamed.SelfInfoAction;
import unnamed.Settings;
import unnamed.SpeechBubble;
import unnamed.WeatherEffect;
import unnamed.WorldMap;

/**
 * The in-game screen, and the statics the rest of the game reads: display, input, dialogs and
 * the world.
 */
public final class GameScreen extends Screen implements Command {
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    public static int frameCount;
    public static int offsetX;
    public static int offsetY;
    /**
     * Indexed as Application.keyIndex maps them: 0 to 9 keypad digits, 10 the left soft key, 11
     * the right soft key.
     */
    public static boolean[] keyStates = new boolean[12];
    public static boolean pointerPressed;
    public static boolean dragging;
    public static boolean released;
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    public static PopupDialog activeDialog;
    public static TextBox activeInput;
    public static PopupMenu menu = new PopupMenu();
    public static SpeechBubble speechBubble;
    public static WorldMap worldMap;
    public static Vector effects = new Vector();
    /**
     * LoadingScreen hands control back to the game only when this equals 1.
     */
    public static int loadState = 1;
    public static Screen currentScreen;
    /**
     * Must be initialised before menuButton: static initialisers run in order, and menuButton
     * takes instance as its command, so swapping them would give the button a null command.
     */
    public static GameScreen instance = new GameScreen();
    static MenuItem menuButton = new MenuItem("Menu", instance);
    public static MenuItem touchControls;
    /**
     * The last position sent to the server; starting at -1 makes the first online update send the
     * position unless the player stands at -1,-1.
     */
    private static int sentX = -1;
    private static int sentY = -1;

    /**
     * Reading consumes the press. A second call returns false until keyPressed sets the flag
     * again. walkByKeys reads keyStates directly, so a held arrow keeps walking.
     */
    public static boolean isKeyPressed(int key) {
        boolean pressed = keyStates[key];
        keyStates[key] = false;
        return pressed;
    }

    public static boolean isPointerInside(int x, int y, int w, int h) {
        // The range is half-open: with x 0 and w 50, pointerX 0 to 49 is inside and 50 is not.
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    public static void resetInput() {
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = false;
        }
        // Called when a dialog opens, so the press that opened it is not also taken as the
        // dialog's first input.
        pointerPressed = false;
        released = false;
        dragging = false;
    }

    public static void showLoading() {
        currentScreen = LoadingScreen.instance;
    }

    /**
     * A yes/no prompt: "Có" runs the command and "Không" closes the prompt.
     */
    public static void confirm(String text, Command command) {
        Vector options = new Vector();
        options.addElement(new MenuItem("Có", command));
        options.addElement(new MenuItem("Không", new CloseDialogAction(worldMap)));
        showOptions(text, options);
    }

    public static void showOptions(String text, Vector options) {
        ChoiceMenu prompt = new ChoiceMenu();
        prompt.show(text, new MenuItem("", null), options);
        activeDialog = prompt;
        resetInput();
    }

    public static void closeDialog() {
        activeDialog = null;
    }

    /**
     * The in-game menu: "Bản thân", and "Thách đấu" while another player is selected.
     */
    public final void execute() {
        Vector items = new Vector();
        items.addElement(new MenuItem("Bản thân", new SelfInfoAction(this)));
        if (HudController.selectedAvatar != null) {
            items.addElement(new MenuItem("Thách đấu", new RequestAction((byte) 7, HudController.selectedAvatar.id)));
        }
        menu.show(items, 0);
    }

    public final void update() {
        frameCount++;
        // The if-chain gives input priority: first the dialog, then the menu while it is open or
        // still closing. World input runs only when neither is showing.
        if (activeDialog != null) {
            activeDialog.update();
        } else if (menu.isOpen || menu.isClosing) {
            menu.update();
        } else {
            // Same 50 by 20 box, bottom left, that paint draws; a release inside it opens the menu
            // instead of reaching the world.
            if (touchControls != null && released && isPointerInside(0, height - 20, 50, 20)) {
                this.execute();
            } else {
                worldMap.handleTouch();
            }
            // isKeyPressed(11) is checked before focusTarget, so a right soft key press is
            // consumed even when there is no focus target to act on.
            if (isKeyPressed(10)) {
                this.execute();
            } else if (isKeyPressed(11) && WorldMap.focusTarget != null) {
                WorldMap.nextButton.action.execute();
            }
            this.walkByKeys();
        }
        worldMap.update();
        // Walks backwards so that removing element i does not shift an unvisited effect into its
        // slot.
        for (int i = effects.size() - 1; i >= 0; i--) {
            WeatherEffect effect = (WeatherEffect) effects.elementAt(i);
            if (effect.finished) {
                effects.removeElementAt(i);
            } else {
                effect.update();
            }
        }
        HudController.getInstance().update();
        // Sends only on change, so standing still sends nothing: command 4, then x and y as
        // shorts.
        if (Settings.getInstance().isOnline() && (GameMidlet.player.x != sentX || GameMidlet.player.y != sentY)) {
            sentX = GameMidlet.player.x;
            sentY = GameMidlet.player.y;
            Request move = MapRequest.getInstance();
            move.setCommand((byte) 4);
            move.writeShort(sentX);
            move.writeShort(sentY);
            move.send();
        }
    }

    private void walkByKeys() {
        int dx = 0;
        // Only one direction per frame, with priority up, down, left, right; each step is 4
        // pixels.
        int dy = 0;
        if (keyStates[2]) {
            dy = -4;
        } else if (keyStates[8]) {
            dy = 4;
        } else if (keyStates[4]) {
            dx = -4;
        } else if (keyStates[6]) {
            dx = 4;
        }
        if (dx == 0 && dy == 0) {
            return;
        }
        // isBlocked may run a tile's action and records that tile in targetIndex, so the same move
        // can give different results on successive calls.
        GameMidlet.player.moveState = 0;
        if (!GameMidlet.player.isBlocked(dx, dy)) {
            GameMidlet.player.walkMode = 0;
            GameMidlet.player.moveTo(GameMidlet.player.x + dx, GameMidlet.player.y + dy);
        }
    }

    /**
     * The world as the camera sees it, with the translate undone afterwards.
     */
    public static void drawBackdrop(Graphics g) {
        worldMap.paint(g);
        worldMap.paintSprites(g);
        // Undoing whatever translation the world painting left means the HUD and overlays below
        // draw in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    public final void paint(Graphics g) {
        drawBackdrop(g);
        for (int i = 0; i < effects.size(); i++) {
            ((WeatherEffect) effects.elementAt(i)).paint(g);
        }
        HudController.getInstance().paint(g);
        // The clip is reset to the full screen, so any clip left by the world or HUD painting
        // cannot cut off the overlay.
        g.setClip(0, 0, width, height);
        if (touchControls != null) {
            g.setColor(0);
            g.fillRect(0, height - 20, 50, 20);
            // x 25 centres the label in the 50-pixel button.
            Fonts.small.drawString(g, touchControls.label, 25, height - 18, 2);
        }
        if (WorldMap.focusTarget != null) {
            Fonts.small.drawString(g, WorldMap.nextButton.label, width - 4, height - 18, 1);
        }
        if (menu.isOpen) {
            menu.paint(g);
        }
        // Painted last so a dialog covers the menu and everything else.
        if (activeDialog != null) {
            activeDialog.paint(g);
        }
    }
}
