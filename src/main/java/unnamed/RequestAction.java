package unnamed;

import main.GameScreen;

/**
 * A choice that sends one request with one argument: the choices the server sends, and "Thách
 * đấu".
 */
public final class RequestAction implements Command {
    private final byte command;
    private final int arg;

    public RequestAction(byte command, int arg) {
        this.command = command;
        this.arg = arg;
    }

    public final void execute() {
        // The dialog closes before sending, whatever the reply.
        GameScreen.closeDialog();
        Request request = MapRequest.getInstance();
        // Sends one command byte and one int through the shared MapRequest.
        request.setCommand(this.command);
        request.writeInt(this.arg);
        request.send();
    }
}
