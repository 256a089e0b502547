/*
 * Runs on its own thread: once started, run opens the URL, reads the whole response byte by byte,
 * decodes it as UTF-8 and, when extractBetween finds an address, stores it in
 * ServerConnection.serverUrl.
 */
package app.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a page over HTTP and takes the game server's address from it: the text between "server=" and ";".
 */
public class UrlLoader extends Thread {
    private final String url;

    public UrlLoader(String url) {
        this.url = url;
    }

    public void run() {
        try {
            HttpConnection connection = ServerConnection.setHttpConnection((HttpConnection) Connector.open(this.url));
            DataInputStream stream = ServerConnection.setInputStream(connection.openDataInputStream());
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            for (int b; (b = stream.read()) != -1; ) {
                page.write(b);
            }
            stream.close();
            connection.close();
            String address = ServerConnection.extractBetween(new String(page.toByteArray(), "UTF-8"), "server=", ";");
            // When extractBetween returns null, the earlier serverUrl stays as it was.
            if (address != null) {
                ServerConnection.serverUrl = address;
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }
}
