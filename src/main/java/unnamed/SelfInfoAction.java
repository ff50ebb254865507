/*
 * Opens the shared info dialog with one page whose single entry is the current player's character
 * summary. The scene argument is not kept.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public final class SelfInfoAction implements Command {
    public SelfInfoAction(main.GameScreen scene) {
    }

    public final void execute() {
        Vector items = new Vector();
        items.addElement(CharacterInfo.summarize(GameMidlet.player));
        InfoDialog.getInstance().setPages(new String[]{"Bản thân"}, new Vector[1], items);
        InfoDialog.getInstance().show();
    }
}
