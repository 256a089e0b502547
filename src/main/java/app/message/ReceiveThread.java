/*
 * Runs a polling loop that reads packets from a SocketReader and hands each one to PacketHandler,
 * about every 70 ms, until the reader's running flag turns false. Empty reads and exceptions
 * update ServerConnection's shared flags and counters, which decide whether to wait, reconnect or
 * report a disconnect to the user.
 */
package app.message;

public class ReceiveThread extends Thread {
  private final SocketReader reader;
  
  ReceiveThread(SocketReader socketReader) {
    this.reader = socketReader;
  }
  
  public void run() {
    try {
      while (this.reader.running) {
        try {
          // Reads only when bytes are already buffered, so the loop never blocks on the stream.
          // With nothing available it only sleeps.
          if (SocketReader.getInputStream(this.reader).available() > 0) {
            byte[] packet = this.reader.readPacket();
            if (Config.trackBytes && packet != null)
              Config.bytesReceived += packet.length; 
            if (packet != null) {
              PacketHandler.getInstance().process(packet);
            } else if (ServerConnection.getInstance().retryMode) {
              // In retry mode a null packet goes straight to the shared error handler and is not
              // counted.
              ServerConnection.getInstance().handleConnectionError(SocketReader.getConnection());
            } else {
              ServerConnection.getInstance().failCount = (byte)(ServerConnection.getInstance().failCount + 1);
              // In offline mode 1, null reads are tolerated. The error handler runs only once
              // failCount exceeds 10, so on the eleventh counted null read, because nothing here
              // resets the count.
              if (Config.offlineMode == 1) {
                if (ServerConnection.getInstance().failCount > 10)
                  ServerConnection.getInstance().handleConnectionError(SocketReader.getConnection()); 
              } else {
                ServerConnection.getInstance().sending = false;
                ServerConnection.getInstance().waitingReply = false;
                NetworkStatus.getInstance().setVisible(false);
                if (PlayerSession.getInstance().loggedIn) {
                  PopupManager.getInstance().showPopup((byte)7);
                  MessageLog.getInstance().addMessage((byte)7, "Đã bị ngắt kết nối với máy chủ (1002)", (byte)2);
                } else {
                  PopupManager.getInstance().showPopup((byte)7);
                  MessageLog.getInstance().addMessage((byte)7, "Đã bị ngắt kết nối với máy chủ (1001)", (byte)2);
                } 
              } 
            } 
          } 
          ServerConnection.getInstance();
          // Sleeps after every pass, with or without data, which limits polling to about fourteen
          // passes per second.
          Thread.sleep(70L);
        } catch (Exception exception) {
          ServerConnection.getInstance().connection.shutdown();
          ServerConnection.getInstance().sending = false;
          if (ServerConnection.getInstance().retryMode) {
            if (ServerConnection.getInstance().reconnecting) {
              ServerConnection.getInstance().reconnect();
            } else {
              ServerConnection.getInstance().handleConnectionError(SocketReader.getConnection());
            } 
          } else {
            // Outside retry mode the reader's attempt counter allows one failure. The first sets
            // dataReady, the second and later ones report the error, and the loop keeps running in
            // both cases.
            SocketReader.incrementAttempts(this.reader);
            if (SocketReader.getAttempts(this.reader) < 2) {
              ServerConnection.getInstance().dataReady = true;
            } else {
              ServerConnection.getInstance().handleConnectionError(SocketReader.getConnection());
            } 
          } 
          exception.printStackTrace();
        } 
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
      // Only an exception that escapes the inner handler ends the loop, by clearing the running
      // flag.
      this.reader.running = false;
    } 
  }
}
