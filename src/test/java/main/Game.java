package main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.microemu.app.Headless;

import unnamed.Settings;

/**
 * Starts, once per test JVM, the stand-in server from stubs/ and the MIDlet in MicroEmulator's
 * headless phone, as the README starts them, and drives the game through its canvas.
 */
public final class Game {
    /**
     * Set by start() before the server launches; Peer connects to the same port.
     */
    public static int port;
    private static Process server;

    /**
     * Runs once per JVM; later calls return at once. Every test class therefore shares one server
     * and one game, and static game state carries over between tests.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        // Binding port 0 makes the system pick a free port; it is closed at once so the server
        // process can bind it.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // The last argument is the server's weather period in seconds, so the weather changes
        // every 2 s during tests.
        server = new ProcessBuilder("java", "stubs/GameServer.java", "" + port, "2").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Blocks until the server prints its first line, which it does only after its socket is
        // bound.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Set before the MIDlet thread is started.
        System.setProperty("game.server", "socket://localhost:" + port);
        new Thread(() -> Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "main.GameMidlet"})).start();
        waitFor(() -> GameScreen.currentScreen != null && Application.canvas != null);
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(Condition condition) throws InterruptedException {
        // Gives up after 15 s and polls every 50 ms. Until the canvas exists, the condition is not
        // even checked.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (Application.canvas != null) {
                // The same lock as onGameThread, so the condition reads game state between two
                // updates.
                synchronized (Application.canvas) {
                    if (condition.holds()) {
                        return;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Runs code between two updates of the game loop. */
    public static void onGameThread(Runnable code) {
        // The canvas must exist, which means start() must have run.
        synchronized (Application.canvas) {
            code.run();
        }
    }

    public static void press(int keyCode) throws InterruptedException {
        Application.canvas.keyPressed(keyCode);
        Thread.sleep(250);
        Application.canvas.keyReleased(keyCode);
    }

    public static void tap(int x, int y) throws InterruptedException {
        Application.canvas.pointerPressed(x, y);
        Application.canvas.pointerReleased(x, y);
        Thread.sleep(250);
    }

    public static void standOn(int tileX, int tileY) {
        onGameThread(() -> {
            GameMidlet.player.setAction((byte) 0);
            // Tile to pixel centre with 24-pixel tiles, for example tile 9 gives 9 * 24 + 12 =
            // 228.
            GameMidlet.player.x = tileX * 24 + 12;
            GameMidlet.player.y = tileY * 24 + 12;
        });
    }

    /** Holds a direction key down until the condition holds. */
    public static void hold(int gameAction, Condition until) throws Exception {
        int key = Application.canvas.getKeyCode(gameAction);
        Application.canvas.keyPressed(key);
        try {
            waitFor(until);
        } finally {
            Application.canvas.keyReleased(key);
        }
    }

    /** Walks up from row 2 into the tile of row 1 in that column, running its action. */
    public static void bump(int column, Condition until) throws Exception {
        standOn(column, 2);
        hold(Application.UP, until);
    }

    /** Logs in through the menu's "Chơi" and the name box, and waits for map 1. */
    public static void login(String name) throws Exception {
        start();
        waitFor(() -> GameScreen.menu.isOpen);
        // On the freshly opened menu, FIRE picks the first entry.
        press(Application.canvas.getKeyCode(Application.FIRE));
        waitFor(() -> GameScreen.activeInput != null);
        onGameThread(() -> {
            // The name is set and submitted together under the lock, so no update runs between
            // them.
            GameScreen.activeInput.setString(name);
            unnamed.MenuScreen.getInstance().commandAction(null, GameScreen.activeInput);
            // the loop's next update comes before the server's answer
            GameScreen.currentScreen.update();
        });
        // Done only when the game screen is current and the settings report online.
        waitFor(() -> GameScreen.currentScreen == GameScreen.instance && Settings.getInstance().isOnline());
    }
}
