package app.message;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: hands the Display on, sizes the screen, points the connection at the server that the JAD names,
 * starts the game loop and opens the login form.
 */
public class GameMidlet extends MIDlet {
    private boolean started;

    // also called on each resume after pauseApp: the game goes on where it was
    protected void startApp() {
        // startApp runs again on every resume, so this flag keeps a second GameController thread
        // and a second login form from starting.
        if (this.started) {
            return;
        }
        this.started = true;
        ScreenManager.getInstance().display = Display.getDisplay(this);
        ScreenOverlay screenOverlay = ScreenOverlay.getInstance();
        Config.screenWidth = screenOverlay.getWidth();
        Config.screenHeight = screenOverlay.getHeight();
        // The top offset is a tenth of the screen height. For example, a 320-pixel-high screen
        // gives 32.
        Config.topOffset = screenOverlay.getHeight() / 10;
        ServerConnection.serverUrl = getAppProperty("Game-Server");
        new Thread(GameController.getInstance()).start();
        ComposeForm.getInstance().openAccountForm("Đăng nhập", (byte) 0);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The connection is only closed when one exists, so destroying the MIDlet before any
        // connection is harmless.
        if (ServerConnection.getInstance().connection != null) {
            ServerConnection.getInstance().disconnect();
        }
    }
}
