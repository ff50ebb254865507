/*
 * Runs the game loop on its own thread and is the sole bridge from platform events into
 * GameScreen's input statics. Each pass dispatches pending requests, updates the current screen
 * and clears the one-frame pointer flags, then repaints and sleeps. Key codes become indexes 0 to
 * 11 of GameScreen.keyStates through keyIndex. sizeChanged keeps GameScreen's size and centre
 * equal to the canvas.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.Request;

/**
 * The game's canvas and loop: about ten updates a second. Input events land in GameScreen's
 * statics under the same lock as the update, so an update never sees half an event.
 */
public final class Application extends Canvas implements Runnable {
    public static Application canvas;
    public static MIDlet midlet;
    static boolean running = true;

    Application(MIDlet midlet) {
        Application.midlet = midlet;
        this.setFullScreenMode(true);
        // Called by hand so GameScreen's width, height and centre are already set from the
        // full-screen size before any update or paint reads them.
        this.sizeChanged(this.getWidth(), this.getHeight());
        if (this.hasPointerEvents()) {
            // Setting touchControls turns on the on-screen "Menu" button; GameScreen only draws
            // and hit-tests it while this is non-null.
            GameScreen.touchControls = GameScreen.menuButton;
        }
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                Request.dispatch();
                GameScreen.currentScreen.update();
                // Pointer press and release last one update: they are cleared after the update
                // that saw them, so a tap is handled once. Key flags are cleared by
                // GameScreen.isKeyPressed instead.
                GameScreen.released = false;
                GameScreen.pointerPressed = false;
            }
            this.repaint();
            this.serviceRepaints();
            // Example: a 30 ms pass sleeps 70 ms; a 95 ms pass gives a rest of 5, raised to the 10
            // ms floor.
            long rest = 100L - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10L ? rest : 10L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Synchronized with the update and the input callbacks, so a frame is never drawn mid-update.
     */
    protected final synchronized void paint(Graphics g) {
        GameScreen.currentScreen.paint(g);
    }

    protected final void sizeChanged(int w, int h) {
        GameScreen.width = w;
        GameScreen.height = h;
        GameScreen.centerX = w / 2;
        GameScreen.centerY = h / 2;
    }

    /**
     * Keypad digits keep their own index; the soft keys are 10 (left) and 11 (right), and the
     * arrow and fire keys map onto 2, 4, 6, 8 and 5.
     */
    private int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        if (keyCode == -6) {
            return 10;
        }
        if (keyCode == -7) {
            return 11;
        }
        try {
            // getGameAction throws IllegalArgumentException for a code that is not a valid key;
            // the catch below turns that into -1.
            switch (this.getGameAction(keyCode)) {
                case UP:
                    return 2;
                case LEFT:
                    return 4;
                case RIGHT:
                    return 6;
                case DOWN:
                    return 8;
                case FIRE:
                    return 5;
                default:
                    return -1;
            }
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        int index = this.keyIndex(keyCode);
        if (index >= 0) {
            // keyIndex returns only -1 or 0 to 11, so any index that passes the check fits the
            // 12-slot array.
            GameScreen.keyStates[index] = true;
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        int index = this.keyIndex(keyCode);
        if (index >= 0) {
            GameScreen.keyStates[index] = false;
        }
    }

    protected final synchronized void pointerPressed(int x, int y) {
        GameScreen.pointerPressed = true;
        GameScreen.dragging = false;
        // pressX and pressY keep where the touch began, while pointerX and pointerY move with
        // later drags.
        GameScreen.pressX = GameScreen.pointerX = x;
        GameScreen.pressY = GameScreen.pointerY = y;
    }

    protected final synchronized void pointerDragged(int x, int y) {
        GameScreen.dragging = true;
        GameScreen.pointerX = x;
        GameScreen.pointerY = y;
    }

    protected final synchronized void pointerReleased(int x, int y) {
        GameScreen.dragging = false;
        // Stays true until the end of the next update pass, which checks it for a tap on the menu
        // button.
        GameScreen.released = true;
        GameScreen.pointerX = x;
        GameScreen.pointerY = y;
    }
}
