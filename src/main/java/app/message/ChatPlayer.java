package app.message;

/**
 * An item that can be attached to a mail.
 */
public class ChatPlayer {
    public String name;
    public byte typeId;
}
