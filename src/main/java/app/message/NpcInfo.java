package app.message;

/**
 * The NPC the player is talking to.
 */
public class NpcInfo {
    public int npcId;
    public byte headId;
    public String title;

    public String getTitle() {
        return this.title;
    }
}
