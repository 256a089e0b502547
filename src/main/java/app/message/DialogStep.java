/*
 * One step of an NPC dialog: its text and a kind byte, as held in MessageThread.steps.
 */
package app.message;

public class DialogStep {
    public String text;
    public byte kind;
}
