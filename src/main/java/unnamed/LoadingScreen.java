package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameScreen;

/**
 * Shown while a map loads; hands over to the game once it has loaded.
 */
public final class LoadingScreen extends Screen {
    public static final LoadingScreen instance = new LoadingScreen();

    public final void update() {
        // Only state 1 hands over; anything else keeps the loading text. Since loadState starts at
        // 1, showLoading with no load pending returns after one update.
        if (GameScreen.loadState == 1) {
            GameScreen.currentScreen = GameScreen.instance;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.width, GameScreen.height);
        // Centred across; y is the top of the text, so it sits just below the middle.
        Fonts.small.drawString(g, "Đang tải...", GameScreen.centerX, GameScreen.centerY, 2);
    }
}
