/*
 * Shows a confirmation prompt carrying a SellConfirmedAction built from this command and its item.
 */
package unnamed;

final class SellConfirm implements Command {
    private final Item item;

    SellConfirm(InventoryView owner, Item item) {
        this.item = item;
    }

    public final void execute() {
    	main.GameScreen.confirm("Bạn có muốn bán vật phẩm này không ?", new SellConfirmedAction(this, item));
    }
}
