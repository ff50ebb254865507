package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object the server placed on a map; it covers its template's cells with a blank placeholder.
 */
public final class MapObject extends Sprite {
    public int mapId;
    public int kind;
    public int templateId;

    public MapObject(int mapId, int x, int y, int kind, int templateId) {
        super(x, y);
        this.mapId = mapId;
        this.kind = kind;
        this.templateId = templateId;
    }

    public final void paint(Graphics g) {
        ObjectTemplate template = GameData.getTemplate(this.templateId);
        g.setColor(0x806040);
        // A template id with no template draws nothing.
        for (int i = 0; template != null && i < template.cells.size(); i++) {
            Point cell = (Point) template.cells.elementAt(i);
            // Cells are tile offsets and a tile is 24 pixels, so cell (1, 2) fills the square at x
            // + 24, y + 48.
            g.fillRect(this.x + cell.x * 24, this.y + cell.y * 24, 24, 24);
        }
    }
}
