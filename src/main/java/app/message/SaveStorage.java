package app.message;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The packets on their way to the socket, and the last packet sent on each type of connection.
 */
public class SaveStorage {
    private static final Vector queue = new Vector();
    private static final Hashtable lastPackets = new Hashtable();

    // fills in the length of the rest of the packet, queues it for the socket and keeps it as the last one
    public static void save(byte[] packet) {
        packet[0] = (byte) (packet.length - 2 >> 8);
        packet[1] = (byte) (packet.length - 2);
        lastPackets.put(new Integer(ServerConnection.getInstance().serverType), packet);
        synchronized (queue) {
            queue.addElement(packet);
            queue.notifyAll();
        }
    }

    public static byte[] load(byte type) {
        return (byte[]) lastPackets.get(new Integer(type));
    }

    public static void clear() {
        queue.removeAllElements();
    }

    // the oldest queued packet for the open connection, waiting a moment for one; null when none came
    static byte[] next(SocketReader reader) throws InterruptedException {
        synchronized (queue) {
            if (queue.isEmpty()) {
                queue.wait(100);
            }
            if (queue.isEmpty() || SocketReader.getConnection() != reader) {
                return null;
            }
            byte[] packet = (byte[]) queue.firstElement();
            queue.removeElementAt(0);
            return packet;
        }
    }
}
