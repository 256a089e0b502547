package app.message;

public class ChatConfig {
    public static final byte MODE_HIDE_LABEL = 2;
    // how the game screen labels the map's objects; MODE_HIDE_LABEL draws no names
    public static byte labelMode;
    public static String savedAccount;
    public static String savedPassword;
    // label/text pairs
    public static String[] quickPhrases = {"Chào", "Xin chào mọi người!", "Đội", "Tìm đội, ai đi cùng không?", "Cảm ơn", "Cảm ơn bạn nhiều!"};
}
