/*
 * Command that sends request 87 with argument 0 through RequestAction.
 */
package unnamed;

final class TopPlayersAction implements Command {
    TopPlayersAction(Tournament tournament) {
    }

    public final void execute() {
        new RequestAction((byte) 87, 0).execute();
    }
}
