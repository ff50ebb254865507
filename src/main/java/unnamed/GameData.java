package unnamed;

import java.util.Vector;

/**
 * What the server sends at login: object templates, map objects and quests.
 */
public final class GameData {
    public static Vector templates = new Vector();
    public static Vector mapObjects = new Vector();
    /**
     * Null until the server's quests arrive.
     */
    public static Vector quests;

    /**
     * A linear search: the first template with the id wins, and null means none has it.
     */
    public static ObjectTemplate getTemplate(int id) {
        for (int i = 0; i < templates.size(); i++) {
            ObjectTemplate template = (ObjectTemplate) templates.elementAt(i);
            if (template.id == id) {
                return template;
            }
        }
        return null;
    }
}
