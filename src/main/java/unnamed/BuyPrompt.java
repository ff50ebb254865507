/*
 * Drives a shop-keeper style world object that draws an animated marker and raises the shared
 * speech bubble when the player comes near. The owner's promptState records whether the bubble was
 * already raised for the current approach, so it appears once per visit rather than every frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class BuyPrompt extends ObjectBehavior {
    private final WorldObject owner;

    BuyPrompt(WorldObject owner) {
        this.owner = owner;
    }

    public final void paint(Graphics g, int drawX, int drawY) {
        // Draws only when the marker lies within 20 px of the camera's horizontal span.
        if(drawX + 20 >= Camera.x && drawX - 20 <= Camera.x + main.GameScreen.width) {
            // frameCount % 10 / 5 is 0 or 1, and shifting by 5 gives a source y of 0 or 32, so the
            // 22x32 frame alternates every five frames.
            g.drawRegion(WorldMap.tileImages[15], 0, main.GameScreen.frameCount % 10 / 5 << 5, 22, 32, 0, drawX, drawY, Graphics.BOTTOM | Graphics.HCENTER);
            if(main.GameScreen.speechBubble != null) {
                main.GameScreen.speechBubble.paint(g);
            }

        }
    }

    public final void update() {
        if(Math.abs(GameMidlet.player.x - this.owner.x) < 30 && Math.abs(GameMidlet.player.y - this.owner.y) < 30) {
            if(this.owner.promptState == 0 && main.GameScreen.speechBubble == null) {
                this.owner.promptState = 1;
                main.GameScreen.speechBubble = new SpeechBubble(20, "Bạn muốn mua gì không ?");
                main.GameScreen.speechBubble.setPosition(this.owner.x, this.owner.y - 45);
            }
        } else {
            // Leaving the 30 px box resets the state, so the next approach raises the bubble
            // again.
            this.owner.promptState = 0;
        }

        // The bubble is dropped once its update reports true.
        if(main.GameScreen.speechBubble != null && main.GameScreen.speechBubble.update()) {
            main.GameScreen.speechBubble = null;
        }

    }
}
