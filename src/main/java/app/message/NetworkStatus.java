package app.message;

/**
 * The network mark of the game screen, shown while connecting.
 */
public class NetworkStatus {
    public static NetworkStatus instance;
    public boolean visible;

    public static NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        ScreenOverlay.getInstance().repaint();
    }
}
