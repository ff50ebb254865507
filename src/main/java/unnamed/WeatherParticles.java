package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameScreen;

/**
 * Rain (level 0) or snow (any other level) over the screen. A new change of weather starts its
 * particles above the screen; weather carried onto a new map starts already falling.
 */
public final class WeatherParticles extends WeatherEffect {
    public final byte level;
    private final int[] xs = new int[40];
    private final int[] ys = new int[40];

    public WeatherParticles(byte level, boolean fresh) {
        this.level = level;
        for (int i = 0; i < this.xs.length; i++) {
            this.xs[i] = MathUtil.random(GameScreen.width);
            // Fresh particles start between -height and 0, above the screen; carried ones start
            // anywhere on it.
            this.ys[i] = MathUtil.random(GameScreen.height) - (fresh ? GameScreen.height : 0);
        }
    }

    public final void update() {
        for (int i = 0; i < this.xs.length; i++) {
            // Rain falls 12 and slides 2 left per update; snow falls 3 and drifts -1, 0 or 1.
            this.ys[i] += this.level == 0 ? 12 : 3;
            this.xs[i] += this.level == 0 ? -2 : MathUtil.random(3) - 1;
            if (this.ys[i] > GameScreen.height) {
                // Subtracting keeps the overshoot: y 325 on a 320-high screen becomes 5, with a
                // new x.
                this.ys[i] -= GameScreen.height;
                this.xs[i] = MathUtil.random(GameScreen.width);
            }
        }
    }

    public final void paint(Graphics g) {
        g.setColor(this.level == 0 ? 0xa0c0ff : 0xffffff);
        for (int i = 0; i < this.xs.length; i++) {
            if (this.level == 0) {
                // Each streak leans 2 left over 6 down, the way rain moves.
                g.drawLine(this.xs[i], this.ys[i], this.xs[i] - 2, this.ys[i] + 6);
            } else {
                g.fillRect(this.xs[i], this.ys[i], 2, 2);
            }
        }
    }
}
