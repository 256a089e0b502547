package app.message;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextUtil {

    // splits the text into lines no wider than width pixels, breaking at spaces where it can
    public static String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            while (end < text.length() && ServerConfig.font.substringWidth(text, start, end + 1 - start) <= width) {
                end++;
            }
            int space = text.lastIndexOf(' ', end);
            if (end < text.length() && space > start) {
                end = space + 1;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // draws the text in colour over an outline in outlineColour
    public static void drawText(Graphics g, String text, int x, int y, int colour, int outlineColour, int anchor) {
        g.setFont(ServerConfig.font);
        g.setColor(outlineColour);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }
}
