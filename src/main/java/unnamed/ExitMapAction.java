/*
 * Closes the dialog and asks the server to change to map 9.
 */
package unnamed;

import main.GameScreen;

final class ExitMapAction implements Command {
    ExitMapAction(WorldMap world) {
    }

    public final void execute() {
        GameScreen.closeDialog();
        MapRequest.getInstance().changeMap(9, -1);
    }
}
