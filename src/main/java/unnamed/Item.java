/*
 * Plain item record: id, display name, and price shown in xu.
 */
package unnamed;

public final class Item {
    public int id;
    public String name;
    public int price;
}
