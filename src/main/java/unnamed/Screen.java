package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the game loop updates and the canvas paints: the menu, the loading screen or the game.
 */
public abstract class Screen {
    public abstract void update();

    public abstract void paint(Graphics g);
}
