package unnamed;

/** "Tiếp": the focus moves on to the next player in reach. */
final class NextAction implements Command {
    /**
     * The world is not kept; focusNext is static.
     */
    NextAction(WorldMap world) {
    }

    public final void execute() {
        WorldMap.focusNext();
    }
}
