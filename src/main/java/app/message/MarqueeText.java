/*
 * Returns the font the client draws text with, the same one DialogBox measures and draws in.
 */
package app.message;

import javax.microedition.lcdui.Font;

public class MarqueeText {

    public static Font getFont() {
        return ServerConfig.font;
    }
}
