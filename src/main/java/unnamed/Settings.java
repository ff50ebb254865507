package unnamed;

public final class Settings {
    private static Settings instance;
    public boolean showMarkers = true;
    /**
     * Set by message 1 when the login is answered.
     */
    boolean online;
    /** The game server; this machine unless the system property game.server names another. */
    public String serverUrl;

    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
            // Read once, on the first getInstance; later changes to the property are not seen.
            String url = System.getProperty("game.server");
            instance.serverUrl = url != null ? url : "socket://localhost:19190";
        }
        return instance;
    }

    public final boolean isOnline() {
        return this.online;
    }
}
