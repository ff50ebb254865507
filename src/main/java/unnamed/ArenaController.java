/*
 * Singleton whose two calls each send one RequestAction: command 33 with 0 to open the lobby, and
 * command 34 with the room number to join one.
 */
package unnamed;

public final class ArenaController {
    private static ArenaController instance;

    public static ArenaController getInstance() {
        if (instance == null) {
            instance = new ArenaController();
        }
        return instance;
    }

    public static void openLobby() {
        new RequestAction((byte) 33, 0).execute();
    }

    public final void joinRoom(int room) {
        new RequestAction((byte) 34, room).execute();
    }
}
