package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Avatar;
import unnamed.MenuScreen;
import unnamed.ScrollListBox;
import unnamed.WorldMap;

/**
 * The MIDlet the phone starts: the player, the canvas, and map 1 behind the menu.
 */
public final class GameMidlet extends MIDlet {
    public static Avatar player;

    protected final void startApp() {
        // startApp runs again after a pause. The world and the loop thread already exist, so the
        // canvas is only shown again.
        if (Application.canvas != null) {
            Display.getDisplay(this).setCurrent(Application.canvas);
            return;
        }
        player = new Avatar();
        Application.canvas = new Application(this);
        // Painting waits until the world is loaded: both open resource archives.
        synchronized (Application.canvas) {
            Display.getDisplay(this).setCurrent(Application.canvas);
            GameScreen.worldMap = new WorldMap();
            // loadMap draws with ScrollListBox while its own archive is open, so the box loads first.
            ScrollListBox.getInstance();
            GameScreen.currentScreen = MenuScreen.getInstance();
            GameScreen.worldMap.loadMap(1);
        }
        // The loop starts after the lock is released and map 1 is loaded, so its first update sees
        // worldMap and currentScreen set.
        new Thread(Application.canvas).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        // The loop finishes its current pass, then stops.
        Application.running = false;
    }
}
