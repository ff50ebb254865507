/*
 * One lazily created holder of tournament state: a waiting flag and two phase counters.
 */
package unnamed;

public final class Tournament {
    private static Tournament instance;
    public boolean waiting;
    public int phase;
    public int idlePhase;

    public static Tournament getInstance() {
        if (instance == null) {
            instance = new Tournament();
        }
        return instance;
    }
}
