package app.message;

/**
 * An NPC dialog on GameState.dialogStack: its steps for each option and the ids the answer carries.
 */
public class MessageThread {
    public int type;
    public DialogStep[][] steps;
    public int[] optionIds;
    public int actionId;
    public byte npcType;
}
