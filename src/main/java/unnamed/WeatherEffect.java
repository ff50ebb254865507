/*
 * Base for a screen effect that is updated and painted each tick and has a finished flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class WeatherEffect {
    public boolean finished;

    public abstract void update();

    public abstract void paint(Graphics g);
}
