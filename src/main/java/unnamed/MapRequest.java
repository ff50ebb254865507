package unnamed;

/**
 * One shared Request that the login, map changes and every RequestAction write through. Each
 * setCommand starts a fresh payload.
 */
public final class MapRequest extends Request {
    private static MapRequest instance;

    public static MapRequest getInstance() {
        if (instance == null) {
            instance = new MapRequest();
        }
        return instance;
    }

    /**
     * Asks for the map of the zero-based index; the server answers with the map to load.
     */
    public final void changeMap(int mapIndex, int x) {
        // Command 2 carries two ints: the map index, then x.
        this.setCommand((byte) 2);
        this.writeInt(mapIndex);
        this.writeInt(x);
        this.send();
    }

    public final void joinMap(int mapId) {
        new RequestAction((byte) 3, mapId).execute();
    }
}
