/*
 * A Request subclass with a lazily created single instance and no behaviour of its own.
 */
package unnamed;

public final class HouseRequest extends Request {
    private static HouseRequest instance;

    public static HouseRequest getInstance() {
        if (instance == null) {
            instance = new HouseRequest();
        }
        return instance;
    }
}
