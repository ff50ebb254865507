/*
 * Keeps one lazily created instance that opens the inventory view for an avatar, and offers a
 * static call that sends request 35 with argument 0.
 */
package unnamed;

public final class MarketController {
    private static MarketController instance;

    public static MarketController getInstance() {
        if (instance == null) {
            instance = new MarketController();
        }
        return instance;
    }

    public static void exitZone() {
        new RequestAction((byte) 35, 0).execute();
    }

    public final void openFor(Avatar avatar) {
        new InventoryView().show(avatar);
    }
}
