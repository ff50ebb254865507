/*
 * Command that accepts a quest by sending request 5 with the quest's id.
 */
package unnamed;

final class QuestAcceptAction implements Command {
    private final Quest quest;

    QuestAcceptAction(WorldMap world, Quest quest) {
        this.quest = quest;
    }

    public final void execute() {
        new RequestAction((byte) 5, this.quest.id).execute();
    }
}
