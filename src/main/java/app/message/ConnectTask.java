/*
 * Runs on its own thread to open the login connection and then send the account's login. It marks
 * the session, shows the network mark and the wait state, then calls connect up to the retry
 * limit, about a second apart. On the first open connection it hides the mark, sends the login
 * packet and returns. If every attempt fails, or the thread is interrupted, it clears the wait
 * state and passes the connection to the error handling.
 */
package app.message;

/**
 * Connects to the game's server, retrying up to ServerConnection.maxRetries times, then sends the login.
 */
public class ConnectTask implements Runnable {
    private final ServerConnection serverConnection;
    private final int serverIndex;
    private final String user;
    private final String password;
    private final String url;

    public ConnectTask(ServerConnection serverConnection, int serverIndex, String user, String password, String url) {
        this.serverConnection = serverConnection;
        this.serverIndex = serverIndex;
        this.user = user;
        this.password = password;
        this.url = url;
    }

    public void run() {
        PlayerSession.getInstance().sessionState = 4;
        NetworkStatus.getInstance().setVisible(true);
        ScreenOverlay.getInstance().setWaiting(true);
        try {
            // The attempt count is static on ServerConnection and is not reset here, so failures
            // from earlier tasks count toward maxRetries. With maxRetries 3 and no attempts used,
            // connect runs at most three times.
            while (ServerConnection.getAttempts() < ServerConnection.maxRetries) {
                this.serverConnection.connect((byte) 1, this.url);
                // Success is judged as soon as connect returns. The wait state stays on after the
                // login is sent, and the login answer (PacketHandler types 101 and 102) clears it.
                if (this.serverConnection.connection.isOpen()) {
                    NetworkStatus.getInstance().setVisible(false);
                    PacketSender.getInstance().login(this.user, this.password, (byte) this.serverIndex);
                    return;
                }
                ServerConnection.incrementAttempts();
                Thread.sleep(1000L);
            }
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        // Reached only when no attempt opened the connection or the sleep was interrupted.
        ScreenOverlay.getInstance().setWaiting(false);
        this.serverConnection.handleConnectionError(this.serverConnection.connection);
    }
}
