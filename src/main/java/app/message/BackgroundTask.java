/*
 * Sends packet type 4102 carrying the text on its own thread, three times when repeat is set and
 * once otherwise. Each send is built and flushed while holding PacketSender's lock, because the
 * packet is built in the same send buffer that PacketSender uses.
 */
package app.message;

import java.io.IOException;

/**
 * Sends a world broadcast: three times, five seconds apart, or once.
 */
public class BackgroundTask extends Thread {
    private final String text;
    private final boolean repeat;

    public BackgroundTask(String text, boolean repeat) {
        this.text = text;
        this.repeat = repeat;
    }

    public void run() {
        try {
            // With repeat set, i runs 0, 1, 2: sends happen at about 0 s, 5 s and 10 s, and the
            // sleep is skipped only before the first.
            for (int i = 0; i < (this.repeat ? 3 : 1); i++) {
                if (i > 0) {
                    Thread.sleep(5000L);
                }
                synchronized (PacketSender.getInstance()) {
                    ServerConnection.beginPacket((short) 4102).writeUTF(this.text);
                    ServerConnection.getInstance().flushPacket();
                }
            }
        } catch (InterruptedException interruptedException) {
            // An interrupt during a sleep ends the task, and any sends still due are dropped; an
            // IOException does the same.
            interruptedException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }
}
