/*
 * Keeps every message in two parallel vectors, where index i of texts and of types belongs to the
 * same message. Both methods are synchronized, so a reader never sees one vector grown without the
 * other.
 */
package app.message;

import java.util.Vector;

public class MessageLog {
    public static MessageLog instance;
    public Vector texts = new Vector();
    public Vector types = new Vector();

    public static MessageLog getInstance() {
        if (instance == null) {
            instance = new MessageLog();
        }
        return instance;
    }

    public synchronized void addMessage(byte type, String text, byte level) {
        this.texts.addElement(text);
        this.types.addElement(new Byte(type));
    }

    // the newest message of that type, null when there is none
    public synchronized String getLatest(byte type) {
        // Scans from the newest entry back. With types [1, 2, 1], getLatest(1) returns the text at
        // index 2.
        for (int i = this.types.size() - 1; i >= 0; i--) {
            if (((Byte) this.types.elementAt(i)).byteValue() == type) {
                return (String) this.texts.elementAt(i);
            }
        }
        return null;
    }
}
