package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameScreen;

/**
 * A dialog drawn over the world; fire runs the action of its target.
 */
public abstract class PopupDialog {
    public MenuItem target;

    public void update() {
        // Index 5 is fire. A missing target or action does nothing beyond the input reset.
        if (GameScreen.keyStates[5]) {
            GameScreen.resetInput();
            if (this.target != null && this.target.action != null) {
                this.target.action.execute();
            }
        }
    }

    public abstract void paint(Graphics g);
}
