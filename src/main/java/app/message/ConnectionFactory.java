package app.message;

public class ConnectionFactory {

    // type 1 is the login connection, 2 the register connection: both are sockets to the given address
    public static NetConnection create(byte type, String address) {
        return new SocketReader(address);
    }
}
