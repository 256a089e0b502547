/*
 * Shared drawing settings: the small system font, a line height two pixels taller than it, a line
 * width and category labels.
 */
package app.message;

import javax.microedition.lcdui.Font;

public class ServerConfig {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight = font.getHeight() + 2;
    public static int lineWidth = 160;
    public static String[] gmCategories = {"Tài khoản", "Nạp tiền", "Lỗi trò chơi", "Khác"};
    public static int loginMode;
}
