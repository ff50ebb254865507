/*
 * Offers each item as "name price xu" paired with a SellConfirm for that item, through
 * GameScreen.showOptions. An empty inventory adds a HUD message instead of opening a list.
 */
package unnamed;

import java.util.Vector;

import main.GameScreen;

/**
 * The player's items as choices; choosing one asks whether to sell it.
 */
final class InventoryView {
    final void show(Avatar avatar) {
        if (avatar.items.size() == 0) {
            HudController.messages.addElement("Không có vật phẩm");
            return;
        }
        Vector options = new Vector();
        for (int i = 0; i < avatar.items.size(); i++) {
            Item item = (Item) avatar.items.elementAt(i);
            options.addElement(new MenuItem(item.name + " " + item.price + " xu", new SellConfirm(this, item)));
        }
        GameScreen.showOptions("Bán vật phẩm nào ?", options);
    }
}
