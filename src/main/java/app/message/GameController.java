/*
 * Runs forever, one tick about every 100 ms. Each tick it starts the login once the account form
 * has set loginState to 3, and handles data the connection has flagged as ready. Once a login
 * answer has set ready, it sends a keep-alive every 5 s. It then advances the game clock, updates
 * each map object and counts down its speech bubble, and repaints.
 */
package app.message;

import java.util.Vector;

/**
 * The game loop: starts the login, reopens a failed connection and resends, keeps the connection alive, and moves
 * and redraws the map's objects.
 */
public class GameController implements Runnable {
    public static GameController instance;
    public boolean ready;
    private long lastKeepAlive;

    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    public void run() {
        while (true) {
            try {
                AccountSession accountSession = AccountSession.getInstance();
                // Setting state 4 before the asynchronous connect keeps later ticks from starting
                // a second connection for the same login.
                if (accountSession.loginState == 3) {
                    accountSession.loginState = 4;
                    ServerConnection.getInstance().connectAsync(accountSession.account, accountSession.password, ServerConnection.serverUrl, 0);
                }
                ServerConnection serverConnection = ServerConnection.getInstance();
                // Loads the last data, reopens the connection, saves that data when there is any,
                // and then clears it.
                if (serverConnection.dataReady) {
                    serverConnection.loadLastData();
                    serverConnection.connection.open();
                    if (serverConnection.lastData != null) {
                        SaveStorage.save(serverConnection.lastData);
                    }
                    serverConnection.clearData();
                }
                // Held under PacketSender's lock because the keep-alive is built in the shared
                // send buffer. It starts only after PacketHandler's login answer sets ready.
                if (this.ready && System.currentTimeMillis() - this.lastKeepAlive >= 5000L) {
                    this.lastKeepAlive = System.currentTimeMillis();
                    synchronized (PacketSender.getInstance()) {
                        serverConnection.sendKeepAlive();
                    }
                }
                GameState.getInstance().time++;
                // Every element is cast to Npc. An element of any other type throws, and the catch
                // below then skips the rest of that tick, including the repaint.
                Vector objects = ScreenRouter.getInstance().objects;
                for (int i = 0; i < objects.size(); i++) {
                    Npc npc = (Npc) objects.elementAt(i);
                    npc.update();
                    // PacketHandler sets a greeting's timer to 100, so at this tick rate a bubble
                    // lasts about ten seconds.
                    if (npc.bubbleTimer > 0) {
                        npc.bubbleTimer--;
                    }
                }
                ScreenOverlay.getInstance().repaint();
                Thread.sleep(100L);
            } catch (Exception exception) {
                // Catching everything keeps the loop alive; only the tick that failed loses its
                // remaining steps.
                exception.printStackTrace();
            }
        }
    }

    // sends the packets queued while there was no connection, in order
    public void sendQueued() {
        // The queue is emptied only after every entry has been passed to SaveStorage.save. If save
        // throws, nothing is removed.
        for (int i = 0; i < ServerConnection.pendingPackets.size(); i++) {
            SaveStorage.save((byte[]) ServerConnection.pendingPackets.elementAt(i));
        }
        ServerConnection.pendingPackets.removeAllElements();
    }
}
