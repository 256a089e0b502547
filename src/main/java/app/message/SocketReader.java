/*
 * Keeps one live socket at a time in current and splits its traffic over three threads. open
 * starts a writer running run, which takes packets from SaveStorage.next and writes them, and a
 * reader that copies the socket's bytes into a Received buffer. One ReceiveThread per SocketReader
 * pulls whole packets out of that buffer through readPacket. shutdown closes the streams and swaps
 * input for an empty buffer, so a later read never sees the old socket's bytes or its end. Each
 * packet starts with a two-byte big-endian length of the bytes after it.
 */
package app.message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket to the game's server. Its own threads write the packets that SaveStorage queues and take in what the
 * server sends, so that ReceiveThread sees the end of the stream, or its failure, when it polls.
 */
public class SocketReader extends NetConnection implements Runnable {
    /**
     * The socket last opened; SaveStorage.next hands packets only to this reader, and shutdown
     * leaves it set.
     */
    private static SocketReader current;
    /**
     * Only setActive sets it; run stops writing as soon as it is false.
     */
    public boolean running;
    private final String address;
    StreamConnection socket;
    private OutputStream output;
    private InputStream socketInput;
    /**
     * Replaced on each open and shutdown, so readPacket always reads the buffer of the latest
     * socket.
     */
    private DataInputStream input = new DataInputStream(new Received());
    private ReceiveThread receiver;
    private int attempts;

    SocketReader(String address) {
        this.address = address;
    }

    public static SocketReader getConnection() {
        return current;
    }

    public static DataInputStream getInputStream(SocketReader reader) {
        return reader.input;
    }

    public static int incrementAttempts(SocketReader reader) {
        return ++reader.attempts;
    }

    public static int getAttempts(SocketReader reader) {
        return reader.attempts;
    }

    public boolean isOpen() {
        return this.socket != null;
    }

    public void setActive(boolean active) {
        this.running = active;
        if (!active) {
            shutdown();
        }
    }

    public void open() {
        // A fresh buffer per open, so bytes left over from an earlier socket are not mixed in.
        final Received target = new Received();
        this.input = new DataInputStream(target);
        try {
            this.socket = (StreamConnection) Connector.open(this.address);
            this.output = this.socket.openOutputStream();
            final InputStream socketInput = this.socketInput = this.socket.openInputStream();
            // Set before the writer starts: its loop and SaveStorage.next both require current to
            // be this reader.
            current = this;
            new Thread(this).start();
            new Thread() {
                public void run() {
                    target.takeFrom(socketInput);
                }
            }.start();
            // Created only once per SocketReader, so a reopened connection keeps the same
            // ReceiveThread.
            if (this.receiver == null) {
                this.receiver = new ReceiveThread(this);
                this.receiver.start();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            shutdown();
            // shutdown has just installed an empty buffer that never ends, on which a read would
            // wait forever; the failed target is put back so that its end is seen.
            this.input = new DataInputStream(target);
            // a connection that did not open reads as failed, so that ReceiveThread counts the attempt
            target.end(ioException);
        }
    }

    public void shutdown() {
        try {
            // the connection stays open until its streams are closed too
            if (this.output != null) {
                this.output.close();
            }
            if (this.socketInput != null) {
                this.socketInput.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        // Nulling the socket ends the writer loop, which compares it with the socket it started
        // with, at its next turn.
        this.socket = null;
        // The old buffer's reader thread may still end that buffer once the socket closes; the new
        // empty buffer keeps that end from reaching readPacket.
        this.input = new DataInputStream(new Received());
    }

    // one whole packet, length included; null at the end of the stream
    public byte[] readPacket() throws IOException {
        int high = this.input.read();
        if (high < 0) {
            return null;
        }
        // Example: header bytes 0x01 and 0x05 give 261 bytes after the header, in a packet of 263.
        int length = high << 8 | this.input.readUnsignedByte();
        byte[] packet = new byte[length + 2];
        packet[0] = (byte) high;
        // The cast keeps the low byte of length, which is the second header byte as read.
        packet[1] = (byte) length;
        // Blocks until all length bytes have come; a stream that ends inside the packet throws
        // EOFException.
        this.input.readFully(packet, 2, length);
        return packet;
    }

    // writes the queued packets while this socket is the open one
    public void run() {
        // The socket at the start: once open or shutdown changes it, this thread stops, so an
        // older writer never writes to a newer socket.
        StreamConnection opened = this.socket;
        try {
            while (this.running && this.socket == opened && current == this) {
                byte[] packet = SaveStorage.next(this);
                if (packet != null) {
                    this.output.write(packet);
                    this.output.flush();
                }
            }
        } catch (Exception exception) {
            // A failed write ends this thread only; the connection is not closed here.
            exception.printStackTrace();
        }
    }

    // the bytes the server has sent and ReceiveThread has not read yet
    private static class Received extends InputStream {
        private byte[] data = new byte[0];
        private int position;
        private boolean ended;
        private boolean endRead;
        private IOException failure;

        void takeFrom(InputStream socketInput) {
            // Chunks of up to 512 bytes; each is appended under the lock and wakes a waiting read.
            byte[] chunk = new byte[512];
            IOException failed = null;
            try {
                for (int count; (count = socketInput.read(chunk)) != -1; ) {
                    synchronized (this) {
                        // Copies the unread rest and the new chunk into one array and restarts
                        // position at 0: with 10 bytes held, 7 of them read and 5 new, joined
                        // holds 8.
                        byte[] joined = new byte[this.data.length - this.position + count];
                        System.arraycopy(this.data, this.position, joined, 0, this.data.length - this.position);
                        System.arraycopy(chunk, 0, joined, this.data.length - this.position, count);
                        this.data = joined;
                        this.position = 0;
                        notifyAll();
                    }
                }
            } catch (IOException ioException) {
                failed = ioException;
            }
            // Reached on both the normal end, with failed null, and a failure, so read always
            // stops waiting.
            end(failed);
        }

        synchronized void end(IOException failed) {
            this.failure = failed;
            this.ended = true;
            notifyAll();
        }

        // the end of the stream counts as one byte until it has been read; a failure is thrown
        public synchronized int available() throws IOException {
            // A failure is reported here at once, even while unread bytes remain, unlike read.
            if (this.failure != null) {
                throw this.failure;
            }
            // Example: 3 unread bytes after the end give 4; after read has returned -1 it gives 0.
            return this.data.length - this.position + (this.ended && !this.endRead ? 1 : 0);
        }

        public synchronized int read() throws IOException {
            try {
                // Waits until the reader thread appends bytes or ends the stream.
                while (this.position == this.data.length && !this.ended) {
                    wait();
                }
            } catch (InterruptedException interruptedException) {
                // An interrupt becomes an IOException, since read cannot throw
                // InterruptedException.
                throw new IOException(interruptedException.toString());
            }
            // Buffered bytes come first, so bytes that arrived before a failure are still read
            // before it is thrown.
            if (this.position < this.data.length) {
                return this.data[this.position++] & 255;
            }
            if (this.failure != null) {
                throw this.failure;
            }
            // Marks the end as read, so available stops counting it.
            this.endRead = true;
            return -1;
        }
    }
}
