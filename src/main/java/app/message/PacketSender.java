/*
 * Each request is written as a short type code followed by its fields in a fixed order, using
 * DataOutputStream. Strings go out as writeUTF, a 2-byte length then modified UTF-8, and ints as 4
 * bytes big-endian. The server reads by position, so field order and types must match on both
 * sides. An IOException while building or flushing only prints its trace, and the caller is not
 * told. Type 4102 is not built here: BackgroundTask writes it under this object's lock.
 */
package app.message;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The client's requests: each method builds one packet and sends it through ServerConnection. The packet is built in
 * ServerConnection's one send buffer, so whatever else builds a packet there holds this object's lock too.
 */
public class PacketSender {
    public static PacketSender instance;
    // the type that the next register sends
    private byte requestType;

    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    /**
     * Not synchronized. The value stays for later registers until it is set again.
     */
    public void setRequestType(byte type) {
        this.requestType = type;
    }

    /**
     * Not synchronized because it builds no packet itself. It passes the text on with repeat set.
     */
    public void sendBroadcast(String text) {
        ServerConnection.startTask(text, true);
    }

    /**
     * Type 1001: account and password as UTF strings, then the server index as one byte.
     * ConnectTask calls this once the connection is open.
     */
    public synchronized void login(String account, String password, byte serverIndex) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 1001);
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeByte(serverIndex);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 1002: the request type byte first, then account, password and code. If setRequestType
     * was never called, the byte field's default 0 is sent.
     */
    public synchronized void register(String account, String password, String code) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 1002);
            out.writeByte(this.requestType);
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(code);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 1003: account, password and phone, all UTF strings.
     */
    public synchronized void bindPhone(String account, String password, String phone) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 1003);
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(phone);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 1004: only the account name.
     */
    public synchronized void recoverPassword(String account) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 1004);
            out.writeUTF(account);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 1005: account, then the old password before the new one.
     */
    public synchronized void changePassword(String account, String oldPassword, String newPassword) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 1005);
            out.writeUTF(account);
            out.writeUTF(oldPassword);
            out.writeUTF(newPassword);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 1006: only the role name. AccountSession.submitRoleName turns on the wait state before
     * calling this.
     */
    public synchronized void sendRoleName(String roleName) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 1006);
            out.writeUTF(roleName);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 2001: recipient, title and content, with no NPC fields.
     */
    public synchronized void sendMail(String recipient, String title, String content) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 2001);
            out.writeUTF(recipient);
            out.writeUTF(title);
            out.writeUTF(content);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 2002: NPC id (int), NPC type (byte) and action id (int), then the mail type byte and
     * the three texts. The first three fields lead every NPC mail packet, 2002 to 2004.
     */
    public synchronized void sendNpcMail(int npcId, byte npcType, int actionId, byte mailType, String recipient, String title, String content) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 2002);
            out.writeInt(npcId);
            out.writeByte(npcType);
            out.writeInt(actionId);
            out.writeByte(mailType);
            out.writeUTF(recipient);
            out.writeUTF(title);
            out.writeUTF(content);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 2003: the NPC header, then attach type, item id (int), item type (byte) and count
     * (int), then the texts. That is 19 fixed bytes, plus for each of the three strings its 2
     * length bytes and encoded bytes.
     */
    public synchronized void sendItemMail(int npcId, byte npcType, int actionId, byte attachType, int itemId, byte itemType, int count, String recipient, String title, String content) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 2003);
            out.writeInt(npcId);
            out.writeByte(npcType);
            out.writeInt(actionId);
            out.writeByte(attachType);
            out.writeInt(itemId);
            out.writeByte(itemType);
            out.writeInt(count);
            out.writeUTF(recipient);
            out.writeUTF(title);
            out.writeUTF(content);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 2004: laid out as 2003, but with one int amount in place of the item id, item type and
     * count.
     */
    public synchronized void sendMoneyMail(int npcId, byte npcType, int actionId, byte attachType, int amount, String recipient, String title, String content) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 2004);
            out.writeInt(npcId);
            out.writeByte(npcType);
            out.writeInt(actionId);
            out.writeByte(attachType);
            out.writeInt(amount);
            out.writeUTF(recipient);
            out.writeUTF(title);
            out.writeUTF(content);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 3001: only the NPC id, as an int.
     */
    public synchronized void openNpc(int npcId) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 3001);
            out.writeInt(npcId);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 3002: NPC id, NPC type, action id, then one text.
     */
    public synchronized void sendNpcText(int npcId, byte npcType, int actionId, String text) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 3002);
            out.writeInt(npcId);
            out.writeByte(npcType);
            out.writeInt(actionId);
            out.writeUTF(text);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 3003: as 3002, with the option byte placed before the text.
     */
    public synchronized void sendNpcOption(int npcId, byte npcType, int actionId, byte option, String text) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 3003);
            out.writeInt(npcId);
            out.writeByte(npcType);
            out.writeInt(actionId);
            out.writeByte(option);
            out.writeUTF(text);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 3004: NPC id, the bag tab as a byte, then the action id.
     */
    public synchronized void requestBag(int npcId, byte tab, int actionId) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 3004);
            out.writeInt(npcId);
            out.writeByte(tab);
            out.writeInt(actionId);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 3005: script id as a short, NPC type, action id, a count byte, then each text in order.
     * The count carries only the low eight bits of texts.length. A null array or entry throws out
     * of the method, because only IOException is caught.
     */
    public synchronized void sendFormInput(short scriptId, byte npcType, int actionId, String[] texts) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 3005);
            out.writeShort(scriptId);
            out.writeByte(npcType);
            out.writeInt(actionId);
            out.writeByte(texts.length);
            for (int i = 0; i < texts.length; i++) {
                out.writeUTF(texts[i]);
            }
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4001: a type byte, then the name.
     */
    public synchronized void sendNameRequest(byte type, String name) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4001);
            out.writeByte(type);
            out.writeUTF(name);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4002: an action byte and a relation byte, then the name.
     */
    public synchronized void sendRelationRequest(byte action, byte relation, String name) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4002);
            out.writeByte(action);
            out.writeByte(relation);
            out.writeUTF(name);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4003: only a name, the same layout that 4004 uses.
     */
    public synchronized void requestByName(String name) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4003);
            out.writeUTF(name);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4004: only a name.
     */
    public synchronized void lookupByName(String name) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4004);
            out.writeUTF(name);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4005: the reply id as a string, then title and content, with the board id written last
     * as a short.
     */
    public synchronized void sendPost(String replyId, String title, String content, short boardId) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4005);
            out.writeUTF(replyId);
            out.writeUTF(title);
            out.writeUTF(content);
            out.writeShort(boardId);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4006: a topic byte, then the text.
     */
    public synchronized void sendGmRequest(byte topic, String text) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4006);
            out.writeByte(topic);
            out.writeUTF(text);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4007: a name, then the text.
     */
    public synchronized void sendGmReply(String name, String text) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4007);
            out.writeUTF(name);
            out.writeUTF(text);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4101: the text comes first, then the chat type byte, then the recipient.
     */
    public synchronized void sendChat(String text, byte type, String recipient) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4101);
            out.writeUTF(text);
            out.writeByte(type);
            out.writeUTF(recipient);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Type 4103: kind and page as single bytes, then the starting index as an int.
     */
    public synchronized void requestItems(byte kind, byte page, int from) {
        try {
            DataOutputStream out = ServerConnection.beginPacket((short) 4103);
            out.writeByte(kind);
            out.writeByte(page);
            out.writeInt(from);
            ServerConnection.getInstance().flushPacket();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }
}
