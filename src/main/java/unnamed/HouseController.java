/*
 * Singleton for house actions. Nearly every method sends one RequestAction with a command byte
 * from 24 to 32. The argument is an owner id, station, bed or 0, so the server handles each house
 * tile. setShopkeeperPosition works differently: it adds a WorldObject to WorldMap.particles,
 * drawn by a BuyPrompt that holds that same object.
 */
package unnamed;

/**
 * The house: its owner, door, garden plots and shopkeeper, and the requests of its tiles.
 */
public final class HouseController {
    private static HouseController instance;
    public static Point doorPosition;
    public static int ownerId;
    /**
     * Eight plot positions, each null until set.
     */
    public Point[] plots = new Point[8];

    public static HouseController getInstance() {
        if (instance == null) {
            instance = new HouseController();
        }
        return instance;
    }

    public static void leaveHouse() {
        new RequestAction((byte) 32, 0).execute();
    }

    public static void visitHouse(int ownerId) {
        new RequestAction((byte) 24, ownerId).execute();
    }

    public final void openDoor() {
        new RequestAction((byte) 25, 0).execute();
    }

    public final void openStorage() {
        new RequestAction((byte) 26, 0).execute();
    }

    public final void useStation(int station) {
        new RequestAction((byte) 27, station).execute();
    }

    public final void useBed(int bed) {
        new RequestAction((byte) 28, bed).execute();
    }

    public final void openMarket() {
        new RequestAction((byte) 29, 0).execute();
    }

    public final void openWardrobe() {
        new RequestAction((byte) 30, 0).execute();
    }

    public final void openKitchen() {
        new RequestAction((byte) 31, 0).execute();
    }

    /**
     * Puts the shopkeeper at x, y: it greets the player who comes near.
     */
    public static void setShopkeeperPosition(int x, int y) {
        WorldObject keeper = new WorldObject(x, y);
        keeper.drawable = new BuyPrompt(keeper);
        WorldMap.particles.addElement(keeper);
    }
}
