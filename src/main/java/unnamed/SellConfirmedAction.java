/*
 * Command that sells the confirmed item by sending request 6 with its id.
 */
package unnamed;

final class SellConfirmedAction implements Command {
    private final Item item;

    SellConfirmedAction(SellConfirm confirm, Item item) {
        this.item = item;
    }

    public final void execute() {
        new RequestAction((byte) 6, this.item.id).execute();
    }
}
