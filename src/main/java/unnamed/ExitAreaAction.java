package unnamed;

import main.GameScreen;

/** Leaves the area for the map the player came from. */
final class ExitAreaAction implements Command {
    ExitAreaAction(WorldMap world) {
    }

    public final void execute() {
        // Closes the prompt, then asks to return to returnMapId.
        GameScreen.closeDialog();
        MapRequest.getInstance().changeMap(HudController.returnMapId, -1);
    }
}
