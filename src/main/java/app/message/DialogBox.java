/*
 * Draws a rounded, filled box sized to fit its text lines, with a border, and then the lines
 * themselves. Style 3 uses dark text on white; any other style uses white text on a dark brown
 * panel with a gold border.
 */
package app.message;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a box of text lines: a speech bubble (style 3) or a dialog panel.
 */
public class DialogBox {
    public static DialogBox instance;

    public static DialogBox getInstance() {
        if (instance == null) {
            instance = new DialogBox();
        }
        return instance;
    }

    public void show(Graphics g, int x, int y, String[] lines, byte style) {
        int width = 0;
        for (int i = 0; i < lines.length; i++) {
            width = Math.max(width, ServerConfig.font.stringWidth(lines[i]));
        }
        width += 12;
        // Each line takes lineHeight, plus 4 pixels in all: three lines at lineHeight 14 give 46.
        // An empty array draws a 12 by 4 box.
        int height = ServerConfig.lineHeight * lines.length + 4;
        g.setColor(style == 3 ? 0xFFFFFF : 0x2A1A0A);
        g.fillRoundRect(x, y, width, height, 8, 8);
        g.setColor(style == 3 ? 0x404040 : 0xE4C27A);
        g.drawRoundRect(x, y, width, height, 8, 8);
        g.setFont(ServerConfig.font);
        g.setColor(style == 3 ? 0x000000 : 0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 6, y + 2 + i * ServerConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
