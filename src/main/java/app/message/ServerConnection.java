/*
 * Holds the client's connection state. A lazily created single instance owns the active
 * NetConnection and the flags that other threads poll, while static fields hold one shared send
 * buffer and its stream. To send a packet, callers call beginPacket, write the payload into the
 * returned stream, then call a flush method, which passes the bytes to SaveStorage and marks the
 * connection as sending. Disconnects and failed reconnects all end in handleConnectionError, which
 * picks the user-facing message from offline mode, login state and session state.
 */
package app.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class ServerConnection {
  public static Vector pendingPackets;
  
  public static ServerConnection instance;
  
  public NetConnection connection;
  
  public boolean sending;
  
  public long lastSendTime = 0L;
  
  public long lastReceiveTime = 0L;
  
  public boolean reconnecting = false;
  
  public boolean pendingReconnect = false;
  
  public static ByteArrayOutputStream sendBuffer;
  
  public static DataOutputStream sendStream;
  
  public boolean stopped;
  
  public boolean waitingReply;
  
  public short timeoutMillis = 6000;
  
  public short pendingCount;
  
  public byte failCount;
  
  public boolean retryMode;
  
  byte serverType;
  
  byte[] lastData;
  
  boolean dataReady;
  
  public boolean closing;
  
  private static HttpConnection httpConnection;
  
  private static DataInputStream inputStream;
  
  public static String serverUrl;
  
  public static String pendingUrl;
  
  static int loginState;
  
  static int maxRetries;
  
  public static boolean enabled;
  
  private static int attemptCount;
  
  static {
    // The class registers itself and then sets its static fields, so the initStatics values hold
    // before first use.
    Static.regClass(11);
    initStatics();
  }
  
  /**
   * The constructor is the only place the send buffer and stream are created. After disconnect or
   * clears they stay null until getInstance builds a new instance.
   */
  private ServerConnection() {
    sendBuffer = new ByteArrayOutputStream();
    sendStream = new DataOutputStream(sendBuffer);
  }
  
  public static ServerConnection getInstance() {
    if (instance == null)
      instance = new ServerConnection(); 
    return instance;
  }
  
  /**
   * Drops the singleton after only deactivating the connection, since closeConnection does not
   * call shutdown. The next getInstance call starts with fresh buffers and default flags.
   */
  public void disconnect() {
    closeConnection(this.connection);
    sendBuffer = null;
    sendStream = null;
    instance = null;
  }
  
  public void connect(byte type, String url) {
    SaveStorage.clear();
    if (this.connection != null)
      this.connection = null; 
    // Always replaces the connection with a new one from the factory. The old connection is not
    // deactivated here.
    this.connection = ConnectionFactory.create(type, url);
    this.serverType = type;
    this.sending = false;
    // Opens only if the factory returned a connection that is not already open.
    if (!this.connection.isOpen()) {
      this.connection.setActive(true);
      this.connection.open();
    } 
  }
  
  public void loadLastData() {
    try {
      this.lastData = SaveStorage.load(this.serverType);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public void clearData() {
    this.lastData = null;
    this.dataReady = false;
  }
  
  public void closeConnection(NetConnection netConnection) {
    netConnection.setActive(false);
    this.sending = false;
    this.waitingReply = false;
  }
  
  public void handleConnectionError(NetConnection netConnection) {
    closeConnection(netConnection);
    NetworkStatus.getInstance().setVisible(false);
    if (Config.offlineMode == 1) {
      PopupManager.getInstance().showPopup((byte)7);
      MessageLog.getInstance().addMessage((byte)7, "Đã bị ngắt kết nối với máy chủ (1003)", (byte)2);
    } else {
      PlayerSession playerSession = PlayerSession.getInstance();
      // A null session is treated like a logged-in one and gets message 1005. A session that
      // exists and is not logged in sets the reconnect flag instead. It shows message 1004 only
      // when its state is 4 or 9, and otherwise shows nothing.
      if (playerSession == null || playerSession.loggedIn) {
        PopupManager.getInstance().showPopup((byte)7);
        MessageLog.getInstance().addMessage((byte)7, "Đã bị ngắt kết nối với máy chủ (1005)", (byte)2);
      } else {
        Config.reconnectFlag = 1;
        GameController.getInstance().ready = false;
        if (playerSession != null && (playerSession.sessionState == 4 || playerSession.sessionState == 9)) {
          PopupManager.getInstance().showPopup((byte)7);
          MessageLog.getInstance().addMessage((byte)7, "Không thể kết nối với máy chủ (1004)", (byte)2);
        } 
      } 
    } 
  }
  
  public static DataOutputStream beginPacket(short opcode) {
    try {
      // Each packet starts from an empty buffer with a zero short and then the opcode, giving a
      // four-byte header before the caller writes any payload. If sendBuffer is null, the
      // NullPointerException is caught and null is returned, so callers must check the result.
      sendBuffer.reset();
      sendStream.writeShort(0);
      sendStream.writeShort(opcode);
      return sendStream;
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    } 
  }
  
  public void flushPacket() {
    // While stopped or closing, the send is skipped and the bytes stay in the buffer until the
    // next beginPacket resets it.
    if (!this.stopped && !this.closing) {
      try {
        sendBuffer.flush();
      } catch (IOException ioException) {
        ioException.printStackTrace();
      } 
      SaveStorage.save(sendBuffer.toByteArray());
      sendBuffer.reset();
      this.sending = true;
      this.pendingCount = 0;
    } 
  }
  
  /**
   * Same steps as flushPacket, but without the stopped and closing check.
   */
  public void flushAndSend() {
    try {
      sendBuffer.flush();
    } catch (IOException ioException) {
      ioException.printStackTrace();
    } 
    SaveStorage.save(sendBuffer.toByteArray());
    sendBuffer.reset();
    this.sending = true;
    this.pendingCount = 0;
  }
  
  public void sendKeepAlive() {
    // The keep-alive is a header-only packet with opcode 5120 and no payload.
    beginPacket((short)5120);
    try {
      sendBuffer.flush();
    } catch (IOException ioException) {
      ioException.printStackTrace();
    } 
    SaveStorage.save(sendBuffer.toByteArray());
    sendBuffer.reset();
    this.sending = true;
    this.pendingCount = 0;
  }
  
  public static void startLoading(String url) {
    pendingUrl = url;
    (new UrlLoader(url)).start();
  }
  
  public static void startTask(String text, boolean repeat) {
    (new BackgroundTask(text, repeat)).start();
  }
  
  public void connectAsync(String userName, String password, String url, int serverIndex) {
    // Resets the shared attempt counter before the connect task starts, so attempts are counted
    // per call.
    attemptCount = 0;
    (new Thread(new ConnectTask(this, serverIndex, userName, password, url))).start();
  }
  
  public static String extractBetween(String text, String start, String end) {
    if (text == null || start == null || end == null)
      return null; 
    int i = text.indexOf(start);
    if (i == -1)
      return null; 
    // The end marker is searched for only after the start marker. Example: text "a[b]c" with start
    // "[" and end "]" gives i 1 and j 3, returning "b". With no "]" it returns the rest, so "a[bc"
    // gives "bc".
    int j = text.indexOf(end, i + start.length());
    if (j == -1)
      return text.substring(i + start.length()); 
    return text.substring(i + start.length(), j);
  }
  
  public void reconnect() {
    // Shuts the connection down on every call. A new connection is made only when pendingReconnect
    // is set, and pendingReconnect is cleared at the end either way.
    this.connection.shutdown();
    if (this.pendingReconnect) {
      closeConnection(this.connection);
      if (GameState.pendingLogin) {
        GameState.pendingLogin = false;
        this.reconnecting = false;
        // A login reconnect uses type 1 with the user and password joined into one string. A
        // registration uses type 2 with the register code. Each then sends the queued requests.
        getInstance().connect((byte)1, (new StringBuffer()).append(GameState.loginUser).append(GameState.loginPass).toString());
        GameController.getInstance().sendQueued();
      } else if (GameState.pendingRegister) {
        GameState.pendingRegister = false;
        this.reconnecting = false;
        getInstance().connect((byte)2, GameState.registerCode);
        GameController.getInstance().sendQueued();
      } else {
        handleConnectionError(this.connection);
      } 
    } 
    this.pendingReconnect = false;
  }
  
  /**
   * These static setters return the stored value, so callers can assign it and use it in one
   * expression.
   */
  static HttpConnection setHttpConnection(HttpConnection connection) {
    httpConnection = connection;
    return connection;
  }
  
  static HttpConnection getHttpConnection() {
    return httpConnection;
  }
  
  static DataInputStream setInputStream(DataInputStream stream) {
    inputStream = stream;
    return stream;
  }
  
  static DataInputStream getInputStream() {
    return inputStream;
  }
  
  static int incrementAttempts() {
    return ++attemptCount;
  }
  
  static int getAttempts() {
    return attemptCount;
  }
  
  static int setAttempts(int count) {
    attemptCount = count;
    return count;
  }
  
  // Sets the static fields to their initial values.
  public static void initStatics() {
    // Starts with capacity one and grows by one element each time it fills.
    pendingPackets = new Vector(1, 1);
    httpConnection = null;
    inputStream = null;
    serverUrl = null;
    pendingUrl = "";
    loginState = 0;
    maxRetries = 5;
    enabled = true;
    attemptCount = 0;
  }
  
  // Releases the static fields.
  public static void clears() {
    instance = null;
    pendingPackets = null;
    sendBuffer = null;
    sendStream = null;
    httpConnection = null;
    inputStream = null;
    serverUrl = null;
    pendingUrl = null;
    loginState = 0;
    maxRetries = 0;
    enabled = false;
    attemptCount = 0;
  }
}
