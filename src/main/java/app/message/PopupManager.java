package app.message;

/**
 * The popup of the game screen; it shows the newest message of its type.
 */
public class PopupManager {
    public static PopupManager instance;
    public byte type;

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void showPopup(byte type) {
        this.type = type;
        ScreenOverlay.getInstance().pendingPopup = this;
        ScreenOverlay.getInstance().repaint();
    }

    public void dismiss() {
        this.type = 0;
        ScreenOverlay.getInstance().repaint();
    }
}
