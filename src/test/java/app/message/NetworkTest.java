/*
 * Exercises the client's connection layer against the local GameServer: how packets are framed and
 * sent, keep-alives, disconnects, error popups and their codes, reconnecting and resending,
 * retrying a dead address, and loading the server address over HTTP. The connection, session,
 * controller, overlay and Config are shared singletons, so changes one test makes carry into the
 * next unless undone. @Before logs in through Client. @After restarts the server when a test
 * stopped it, and logs in again when a test left the session logged out or the controller not
 * ready. Expected server lines take the form GameServer prints for a packet: opcode, request name,
 * then the decoded fields as a list.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NetworkTest {

    @Before
    public void loggedIn() throws Exception {
        Client.login();
    }

    @After
    public void restore() throws Exception {
        // A test that stops the server leaves it not alive, so it is started again here for the
        // login below to connect to.
        if (!Client.server.isAlive()) {
            Client.startServer();
        }
        // Clearing loggedIn first means a session still flagged as logged in, but with the
        // controller not ready, goes through Client.login as a logged-out one.
        if (!PlayerSession.getInstance().loggedIn || !GameController.getInstance().ready) {
            PlayerSession.getInstance().loggedIn = false;
            Client.login();
        }
    }

    /**
     * Builds one chat packet in the wire layout GameServer reads: a short in the length's place,
     * left at 0, then opcode 4101, then the 'UbU' fields, which are the text, byte 1 and an empty
     * string.
     */
    static byte[] chat(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(4101);
        out.writeUTF(text);
        out.writeByte(1);
        out.writeUTF("");
        return bytes.toByteArray();
    }

    /**
     * Gives the text of the error popup, taken as the latest type-7 entry of the MessageLog, but
     * only while the pending popup is of type 7. With no popup or another type it gives null, so
     * the equality checks fail rather than match an old message.
     */
    static String lastPopup() {
        PopupManager popup = ScreenOverlay.getInstance().pendingPopup;
        return popup != null && popup.type == 7 ? MessageLog.getInstance().getLatest((byte) 7) : null;
    }

    @Test
    public void packetsGoOutFramedInOrderAndAnswersAreHandled() throws Exception {
        // Counting is switched on and the counter zeroed, so the last wait shows that bytes of the
        // reply were counted.
        Config.trackBytes = true;
        Config.bytesReceived = 0;
        // The chat fields go out in three writes: the text through the stream beginPacket returns,
        // then the byte and the empty string through sendStream. The server must still see them as
        // one 4101 packet with all three fields.
        ServerConnection.beginPacket((short) 4101).writeUTF("thu nhat");
        ServerConnection.sendStream.writeByte(1);
        ServerConnection.sendStream.writeUTF("");
        ServerConnection.getInstance().flushPacket();
        // A second packet, 4003, is built before the send, so both reach the server as separate
        // frames, expected in the order they were built.
        ServerConnection.beginPacket((short) 4003).writeUTF("thu hai");
        ServerConnection.getInstance().flushAndSend();
        Client.serverSaid("4101 chat [thu nhat, 1, ]");
        Client.serverSaid("4003 requestByName [thu hai]");
        // GameServer answers opcode 4003 with a 102 packet carrying this text, so seeing it as the
        // overlay message shows the answer was read and handled.
        Client.waitFor(() -> "Đã gửi yêu cầu".equals(ScreenOverlay.getInstance().message));
        Client.waitFor(() -> Config.bytesReceived > 0);
    }

    @Test
    public void theGameLoopKeepsTheConnectionAlive() throws Exception {
        // No request is made here. In GameServer, 5120 has an empty field layout and no answer, so
        // this line can only come from the client sending a keep-alive on its own.
        Client.serverSaid("5120 keepAlive []");
    }

    @Test
    public void disconnectClosesTheConnection() throws Exception {
        ServerConnection.getInstance().disconnect();
        // GameServer prints this when reading the next packet length hits end of stream, that is,
        // once the client has closed its socket. loggedIn is then cleared so @After logs in again.
        Client.serverSaid("client left");
        PlayerSession.getInstance().loggedIn = false;
    }

    @Test
    public void theServerClosingTheConnectionShowsThePopup() throws Exception {
        // With the logged-in client, losing the server shows code 1002; the same loss after
        // connecting while logged out, below, shows 1001.
        Client.stopServer();
        Client.waitFor(() -> "Đã bị ngắt kết nối với máy chủ (1002)".equals(lastPopup()));

        // a client that is not logged in, as at the start: no keep-alive goes out
        Client.startServer();
        PlayerSession.getInstance().loggedIn = false;
        GameController.getInstance().ready = false;
        ServerConnection.getInstance().connect((byte) 1, ServerConnection.serverUrl);
        // the stand-in has taken the connection and read all it was sent, so it closes it with no reset
        SaveStorage.save(chat("da ket noi"));
        Client.serverSaid("4101 chat [da ket noi, 1, ]");
        Client.stopServer();
        Client.waitFor(() -> "Đã bị ngắt kết nối với máy chủ (1001)".equals(lastPopup()));
    }

    @Test
    public void connectionErrorsShowWhatTheStateCalls() throws Exception {
        ServerConnection connection = ServerConnection.getInstance();
        // The same reader is passed in every case below; what changes is the state the handler
        // reads: offlineMode, loggedIn and sessionState.
        SocketReader closed = new SocketReader("socket://127.0.0.1:1");
        Config.offlineMode = 1;
        connection.handleConnectionError(closed);
        assertEquals("Đã bị ngắt kết nối với máy chủ (1003)", lastPopup());

        // With offlineMode 0 and the session still logged in, the code becomes 1005.
        Config.offlineMode = 0;
        connection.handleConnectionError(closed);
        assertEquals("Đã bị ngắt kết nối với máy chủ (1005)", lastPopup());

        // Logged out with sessionState 9, the handler shows the cannot-connect text with 1004,
        // sets reconnectFlag to 1 and clears ready.
        PlayerSession.getInstance().loggedIn = false;
        PlayerSession.getInstance().sessionState = 9;
        connection.handleConnectionError(closed);
        assertEquals("Không thể kết nối với máy chủ (1004)", lastPopup());
        assertEquals(1, Config.reconnectFlag);
        assertFalse(GameController.getInstance().ready);

        // After the popup is dismissed, sessionState 0 leads to a pending popup of type 0 rather
        // than an error popup.
        PopupManager.getInstance().dismiss();
        PlayerSession.getInstance().sessionState = 0;
        connection.handleConnectionError(closed);
        assertEquals(0, ScreenOverlay.getInstance().pendingPopup.type);
    }

    @Test
    public void aFailedReadReopensTheConnectionAndResendsTheLastPacket() throws Exception {
        GameController.getInstance().ready = false;
        SaveStorage.save(chat("gui lai"));
        Client.serverSaid("4101 chat [gui lai, 1, ]");
        SocketReader reader = SocketReader.getConnection();
        // Closing the reader's socket makes its next read fail. The same chat line is then
        // expected a second time, resent over a reopened connection, with one attempt counted and
        // dataReady cleared.
        reader.socket.close();
        Client.serverSaid("4101 chat [gui lai, 1, ]");
        assertEquals(1, SocketReader.getAttempts(reader));
        assertFalse(ServerConnection.getInstance().dataReady);

        // a reopen that fails is the second attempt: the popup
        Client.stopServer();
        Client.waitFor(() -> "Đã bị ngắt kết nối với máy chủ (1002)".equals(lastPopup()));
        // Once the 1002 popup is dismissed, dataReady is set true again, and then the 1005 popup
        // and an attempt count of 2 are expected.
        PopupManager.getInstance().dismiss();
        ServerConnection.getInstance().dataReady = true;
        Client.waitFor(() -> "Đã bị ngắt kết nối với máy chủ (1005)".equals(lastPopup()));
        assertEquals(2, SocketReader.getAttempts(reader));
    }

    @Test
    public void reconnectConnectsAgainAndSendsTheQueuedPackets() throws Exception {
        ServerConnection connection = ServerConnection.getInstance();
        GameState.pendingLogin = true;
        GameState.loginUser = "socket://127.0.0.1";
        GameState.loginPass = ":" + Client.port;
        ServerConnection.pendingPackets.addElement(chat("hang doi 1"));
        ServerConnection.pendingPackets.addElement(chat("hang doi 2"));
        connection.pendingReconnect = true;
        connection.reconnect();
        // Both queued chats must reach the server in queue order, and the queue must be empty
        // afterwards.
        Client.serverSaid("4101 chat [hang doi 1, 1, ]");
        Client.serverSaid("4101 chat [hang doi 2, 1, ]");
        assertTrue(ServerConnection.pendingPackets.isEmpty());

        GameState.pendingRegister = true;
        GameState.registerCode = ServerConnection.serverUrl;
        ServerConnection.pendingPackets.addElement(chat("dang ky"));
        connection.pendingReconnect = true;
        connection.reconnect();
        Client.serverSaid("4101 chat [dang ky, 1, ]");

        // A third reconnect, with no new login or register set up, ends in the 1005 popup.
        connection.pendingReconnect = true;
        connection.reconnect();
        assertEquals("Đã bị ngắt kết nối với máy chủ (1005)", lastPopup());
    }

    @Test
    public void connectingToAServerThatIsDownRetriesThenGivesUp() throws Exception {
        int down;
        // Opening a server socket on port 0 gets a free port from the system; closing it at once
        // leaves a port where nothing listens.
        try (ServerSocket free = new ServerSocket(0)) {
            down = free.getLocalPort();
        }
        PopupManager.getInstance().dismiss();
        PlayerSession.getInstance().loggedIn = false;
        ServerConnection.getInstance().connectAsync("nguoichoi1", "matkhau1", "socket://127.0.0.1:" + down, 0);
        Client.waitFor(() -> "Không thể kết nối với máy chủ (1004)".equals(lastPopup()));
        // connectAsync keeps trying the dead address until its attempt count reaches maxRetries,
        // then shows the 1004 popup.
        assertEquals(ServerConnection.maxRetries, ServerConnection.getAttempts());
    }

    @Test
    public void theServerAddressIsLoadedOverHttp() throws Exception {
        String address = ServerConnection.serverUrl;
        ServerConnection.serverUrl = null;
        ServerConnection.startLoading("http://127.0.0.1:" + Client.port + "/server");
        Client.waitFor(() -> address.equals(ServerConnection.serverUrl));

        // extractBetween gives the text after the start marker up to the end marker, so x=a;b
        // gives a. With no end marker it gives the rest of the string, a;b. With no start marker
        // it gives null.
        assertEquals("a", ServerConnection.extractBetween("x=a;b", "x=", ";"));
        assertEquals("a;b", ServerConnection.extractBetween("x=a;b", "x=", "#"));
        assertNull(ServerConnection.extractBetween("a;b", "x=", ";"));
    }
}
