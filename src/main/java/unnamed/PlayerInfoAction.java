/*
 * Command that sends request 88 with argument 0 through RequestAction.
 */
package unnamed;

final class PlayerInfoAction implements Command {
    PlayerInfoAction(Tournament tournament) {
    }

    public final void execute() {
        new RequestAction((byte) 88, 0).execute();
    }
}
