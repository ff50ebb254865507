/*
 * Builds the self-information text in one StringBuffer. Item names follow "Vật phẩm:" separated by
 * commas, and nothing follows it when the avatar has no items.
 */
package unnamed;

final class CharacterInfo {
    /**
     * The text of "Bản thân": name, id, money and items.
     */
    static String summarize(Avatar avatar) {
        StringBuffer text = new StringBuffer();
        text.append("Tên: ").append(avatar.name).append("\nMã số: ").append(avatar.id);
        text.append("\nTiền: ").append(avatar.money).append(" xu\nVật phẩm:");
        for (int i = 0; i < avatar.items.size(); i++) {
            text.append(i == 0 ? " " : ", ").append(((Item) avatar.items.elementAt(i)).name);
        }
        return text.toString();
    }
}
