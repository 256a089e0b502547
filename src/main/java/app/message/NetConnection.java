package app.message;

/**
 * A connection to the game's server.
 */
public abstract class NetConnection {

    public abstract boolean isOpen();

    // an inactive connection stops its threads and closes
    public abstract void setActive(boolean active);

    public abstract void open();

    // closes the connection; it can be opened again
    public abstract void shutdown();
}
