/*
 * Pairs a menu label with the Command that choosing it executes.
 */
package unnamed;

public final class MenuItem {
    public String label;
    public Command action;

    public MenuItem(String label, Command action) {
        this.label = label;
        this.action = action;
    }
}
