/*
 * One deferred action, run when something such as a menu item is chosen.
 */
package unnamed;

public interface Command {
    void execute();
}
