/*
 * Static holders of a Player and a quest log; PacketHandler writes the login answer's name fields
 * into player.
 */
package app.message;

public class CharacterData {
    public static Player player = Player.getInstance();
    public static QuestLog quests = new QuestLog();
}
