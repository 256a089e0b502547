/*
 * Decodes one server packet by its type and applies it to the client's state. Type 101 is a
 * successful login: it fills the player's name, guild and team, marks the session logged in, keeps
 * the account and password, lets GameController start keep-alives, and ends the wait. Type 102
 * ends the wait and shows the server's message. Type 103 builds an NPC from its fields and places
 * it on the map. Any other type is ignored.
 */
package app.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Handles the packets the server sends: the login's answer, a message that ends a wait, and the map's NPCs.
 */
public class PacketHandler {
    public static PacketHandler instance;

    public static PacketHandler getInstance() {
        if (instance == null) {
            instance = new PacketHandler();
        }
        return instance;
    }

    public void process(byte[] packet) {
        try {
            // The first two bytes are skipped, and the packet type is the short that follows.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet, 2, packet.length - 2));
            switch (in.readShort()) {
                case 101:
                    CharacterData.player.name = in.readUTF();
                    CharacterData.player.guildName = in.readUTF();
                    CharacterData.player.teamId = in.readInt();
                    PlayerSession.getInstance().loggedIn = true;
                    // The credentials are kept only once the server has accepted them.
                    ChatConfig.savedAccount = AccountSession.getInstance().account;
                    ChatConfig.savedPassword = AccountSession.getInstance().password;
                    // Setting ready starts GameController's 5-second keep-alives.
                    GameController.getInstance().ready = true;
                    ScreenOverlay.getInstance().setWaiting(false);
                    break;
                case 102:
                    ScreenOverlay.getInstance().setWaiting(false);
                    ScreenOverlay.getInstance().showMessage(in.readUTF());
                    break;
                case 103:
                    // Fields are read in wire order: id, tile x and y as bytes, two shorts and a
                    // flag for spawn, then name, title, hostile flag, stage byte and greeting.
                    Npc npc = new Npc();
                    int id = in.readInt();
                    byte x = in.readByte();
                    byte y = in.readByte();
                    npc.init(id, x, y);
                    npc.spawn(id, in.readShort(), in.readShort(), in.readBoolean());
                    npc.name = in.readUTF();
                    npc.title = in.readUTF();
                    npc.hostile = in.readBoolean();
                    npc.setStage(in.readByte());
                    // Read back after setStage, so hasTask follows whatever stage setStage stored.
                    npc.hasTask = npc.stage > 0;
                    String greeting = in.readUTF();
                    // An empty greeting shows no bubble. A non-empty one shows for 100
                    // GameController ticks.
                    if (greeting.length() > 0) {
                        npc.setLines(greeting);
                        npc.bubbleTimer = 100;
                    }
                    npc.place(x, y);
                    break;
            }
        } catch (IOException ioException) {
            // A packet that ends early stops reading here. For type 103, the fields read so far
            // stay on an NPC that was never placed.
            ioException.printStackTrace();
        }
    }
}
