package app.message;

/**
 * The player's character.
 */
public class Player {
    public static Player instance;
    public String name = "";
    public String guildName = "";
    public int teamId;
    public int npcCount;
    // row, column of each NPC placed on the map
    public byte[][] npcPositions;

    public static Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }
}
