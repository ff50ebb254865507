/*
 * Command that closes whatever dialog GameScreen currently shows.
 */
package unnamed;

import main.GameScreen;

public final class CloseDialogAction implements Command {
    public CloseDialogAction(WorldMap world) {
    }

    public final void execute() {
        GameScreen.closeDialog();
    }
}
