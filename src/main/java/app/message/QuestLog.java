package app.message;

/**
 * The quest tracker.
 */
public class QuestLog {

    // the tracked NPC is on the map: tracking (questState 1) has found its target (2)
    public void refresh() {
        GameState.getInstance().questState = 2;
    }
}
