/*
 * STAND-IN for the game's server "Long Tinh Truyền Thuyết", which is not part of this code and is not rebuilt here.
 * A plain stand-in that lets the client run: it listens on 127.0.0.1 only, prints every packet it gets (opcode, name
 * and fields), answers a login with "logged in" and the NPCs of the map, answers every other request but the
 * keep-alive with a message, and answers an HTTP GET with a page that gives its own address.
 * Run: java stubs/GameServer.java PORT
 * Wire format, both ways: [short length of the rest][short opcode][fields], strings as DataOutputStream.writeUTF.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameServer {
    // opcode -> name, fields (U string, b byte, s short, i int, A byte count then strings), answer
    static final Map<Integer, String[]> REQUESTS = Map.ofEntries(
            Map.entry(1001, new String[]{"login", "UUb", null}),
            Map.entry(1002, new String[]{"register", "bUUU", "Đăng ký thành công"}),
            Map.entry(1003, new String[]{"bindPhone", "UUU", "Đã liên kết số điện thoại"}),
            Map.entry(1004, new String[]{"recoverPassword", "U", "Mật khẩu đã được gửi đến điện thoại của bạn"}),
            Map.entry(1005, new String[]{"changePassword", "UUU", "Đã đổi mật khẩu"}),
            Map.entry(1006, new String[]{"roleName", "U", "Đã tạo nhân vật"}),
            Map.entry(2001, new String[]{"mail", "UUU", "Đã gửi thư"}),
            Map.entry(2002, new String[]{"npcMail", "ibibUUU", "Đã gửi thư"}),
            Map.entry(2003, new String[]{"itemMail", "ibibibiUUU", "Đã gửi thư kèm vật phẩm"}),
            Map.entry(2004, new String[]{"moneyMail", "ibibiUUU", "Đã gửi thư kèm bạc"}),
            Map.entry(3001, new String[]{"openNpc", "i", "Xin chào!"}),
            Map.entry(3002, new String[]{"npcText", "ibiU", "Đã nhận"}),
            Map.entry(3003, new String[]{"npcOption", "ibibU", "Đã nhận"}),
            Map.entry(3004, new String[]{"bag", "ibi", "Ba lô đã mở"}),
            Map.entry(3005, new String[]{"formInput", "sbiA", "Đã nhận"}),
            Map.entry(4001, new String[]{"nameRequest", "bU", "Đã gửi lời mời"}),
            Map.entry(4002, new String[]{"relation", "bbU", "Đã cập nhật danh sách"}),
            Map.entry(4003, new String[]{"requestByName", "U", "Đã gửi yêu cầu"}),
            Map.entry(4004, new String[]{"lookupByName", "U", "Không tìm thấy nhân vật"}),
            Map.entry(4005, new String[]{"post", "UUUs", "Đã đăng bài"}),
            Map.entry(4006, new String[]{"gmRequest", "bU", "GM đã nhận yêu cầu"}),
            Map.entry(4007, new String[]{"gmReply", "UU", "Đã gửi trả lời"}),
            Map.entry(4101, new String[]{"chat", "UbU", "Đã gửi"}),
            Map.entry(4102, new String[]{"broadcast", "U", "Đã gửi lên kênh thế giới"}),
            Map.entry(4103, new String[]{"items", "bbi", "Đã mở trang bị"}),
            Map.entry(5120, new String[]{"keepAlive", "", null}));

    // the map's NPCs: id, column, row, width code, height code, height, name, title, hostile, stage, greeting
    static final Object[][] NPCS = {
            {1, 3, 5, 1, 0, 32, "Trưởng thôn", "Thôn Tân Thủ", false, 1, "Chào mừng đến Long Tinh!"},
            {2, 8, 7, 1, 1, 32, "Thợ rèn", "Cửa hàng", false, 2, ""},
            {3, 5, 11, 0, 2, 24, "Sói hoang", "", true, 0, ""}};

    static int port;

    public static void main(String[] args) throws IOException {
        port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("game server stand-in listening on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int length = in.readUnsignedShort();
                int opcode = in.readUnsignedShort();
                if (length == ('G' << 8 | 'E') && opcode == ('T' << 8 | ' ')) {
                    servePage(in, out);
                    return;
                }
                byte[] body = new byte[length - 2];
                in.readFully(body);
                String[] request = REQUESTS.get(opcode);
                if (request == null) {
                    System.out.println(opcode + " unknown " + body.length + " bytes");
                    continue;
                }
                List<Object> fields = read(request[1], new DataInputStream(new java.io.ByteArrayInputStream(body)));
                System.out.println(opcode + " " + request[0] + " " + fields);
                if (opcode == 1001) {
                    send(out, 101, o -> { o.writeUTF((String) fields.get(0)); o.writeUTF(""); o.writeInt(0); });
                    for (Object[] npc : NPCS) {
                        send(out, 103, o -> writeNpc(o, npc));
                    }
                } else if (request[2] != null) {
                    send(out, 102, o -> o.writeUTF(request[2]));
                }
            }
        } catch (EOFException e) {
            System.out.println("client left");
        } catch (IOException e) {
            System.out.println("connection failed: " + e);
        }
    }

    static List<Object> read(String layout, DataInputStream in) throws IOException {
        List<Object> fields = new ArrayList<>();
        for (char type : layout.toCharArray()) {
            switch (type) {
                case 'U' -> fields.add(in.readUTF());
                case 'b' -> fields.add(in.readByte());
                case 's' -> fields.add(in.readShort());
                case 'i' -> fields.add(in.readInt());
                default -> {
                    List<String> texts = new ArrayList<>();
                    for (int n = in.readByte(); n > 0; n--) {
                        texts.add(in.readUTF());
                    }
                    fields.add(texts);
                }
            }
        }
        return fields;
    }

    // the packing the client's ObjectFactory.decode reads
    static void writeNpc(DataOutputStream o, Object[] npc) throws IOException {
        int column = (Integer) npc[1], row = (Integer) npc[2];
        o.writeInt((Integer) npc[0]);
        o.writeByte(column);
        o.writeByte(row);
        o.writeShort(column | (Integer) npc[3] << 6 | (Integer) npc[4] << 8 | (Integer) npc[5] / 2 << 10);
        o.writeShort(row);
        o.writeBoolean(true);
        o.writeUTF((String) npc[6]);
        o.writeUTF((String) npc[7]);
        o.writeBoolean((Boolean) npc[8]);
        o.writeByte((Integer) npc[9]);
        o.writeUTF((String) npc[10]);
    }

    interface Fields {
        void write(DataOutputStream out) throws IOException;
    }

    static void send(OutputStream out, int opcode, Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream packet = new DataOutputStream(bytes);
        packet.writeShort(0);
        packet.writeShort(opcode);
        fields.write(packet);
        byte[] data = bytes.toByteArray();
        data[0] = (byte) (data.length - 2 >> 8);
        data[1] = (byte) (data.length - 2);
        synchronized (out) {
            out.write(data);
            out.flush();
        }
    }

    static void servePage(DataInputStream in, OutputStream out) throws IOException {
        String line = "GET ";
        while (!line.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (int c; (c = in.read()) != '\n' && c != -1; ) {
                text.append((char) c);
            }
            line = text.toString().trim();
        }
        System.out.println("page requested");
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nserver=socket://127.0.0.1:" + port + ";\n")
                .getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
