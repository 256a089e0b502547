/*
 * Draws the game screen in fixed layers on each repaint: a dark green fill, every map object, then
 * all their labels so no sprite covers a label, then the title box, the NPC dialog near the bottom
 * edge, the wait text, the connecting notice, the latest popup message and the status line.
 * setWaiting and showMessage store a value and ask for a repaint, so paint works from the current
 * shared state each time.
 */
package app.message;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen that every form returns to: the map's NPCs, the open screen, the waits, the popup and the messages.
 */
public class ScreenOverlay extends Canvas {
    public static ScreenOverlay instance;
    public int inputFlag;
    public PopupManager pendingPopup;
    public DialogBox activeDialog;
    public boolean waiting;
    public String message;

    public static ScreenOverlay getInstance() {
        if (instance == null) {
            instance = new ScreenOverlay();
        }
        return instance;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
        repaint();
    }

    public void showMessage(String text) {
        this.message = text;
        repaint();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0x1E3A1E);
        g.fillRect(0, 0, width, height);
        Vector objects = ScreenRouter.getInstance().objects;
        for (int i = 0; i < objects.size(); i++) {
            ((Npc) objects.elementAt(i)).render(g);
        }
        for (int i = 0; i < objects.size(); i++) {
            ((Npc) objects.elementAt(i)).renderLabel(g, ChatConfig.labelMode);
        }
        if (this.activeDialog != null && ClientSession.getInstance().title != null) {
            this.activeDialog.show(g, 2, 2, TextUtil.wrap(ClientSession.getInstance().title, width - 16), (byte) 0);
        }
        if (ClientSession.getInstance().npcDialog != null) {
            String[] lines = TextUtil.wrap(ClientSession.getInstance().npcDialog, width - 16);
            // The box is raised by one line height per wrapped line plus one spare line and 8
            // pixels; with lineHeight 14, three lines and a 320-pixel-high screen it starts at y =
            // 320 - 56 - 8 = 256.
            DialogBox.getInstance().show(g, 2, height - ServerConfig.lineHeight * (lines.length + 1) - 8, lines, (byte) 0);
        }
        if (this.waiting) {
            TextUtil.drawText(g, "Vui lòng chờ...", width / 2, height / 2, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.BASELINE);
        }
        if (NetworkStatus.getInstance().visible) {
            TextUtil.drawText(g, "Đang kết nối...", width - 2, 2, 0xFFFF00, 0, Graphics.TOP | Graphics.RIGHT);
        }
        // A popup type of 0 means dismissed, and a type with no logged message draws nothing.
        if (this.pendingPopup != null && this.pendingPopup.type != 0) {
            String text = MessageLog.getInstance().getLatest(this.pendingPopup.type);
            if (text != null) {
                String[] lines = TextUtil.wrap(text, width - 24);
                DialogBox.getInstance().show(g, 6, height / 3, lines, (byte) 0);
            }
        }
        if (this.message != null) {
            TextUtil.drawText(g, this.message, 2, height - 2, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
