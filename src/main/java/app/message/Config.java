/*
 * Static screen sizes, mode flags and a received-byte counter, held as plain fields with no logic.
 */
package app.message;

public class Config {
    public static int screenWidth;
    public static int screenHeight;
    public static int topOffset;
    public static int offlineMode;
    public static int reconnectFlag;
    public static boolean trackBytes;
    public static int bytesReceived;
}
