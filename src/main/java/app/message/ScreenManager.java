/*
 * A lazily made shared holder for the MIDlet's Display and two screen values; setState and setMode
 * only store a value, and nothing here reads them back.
 */
package app.message;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Holds the MIDlet's Display and the state the game's screens are in.
 */
public class ScreenManager {
    public static ScreenManager instance;
    public Display display;
    public byte state;
    public int mode;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * The display field must be assigned first, or this call throws a NullPointerException.
     */
    public void show(Displayable displayable) {
        this.display.setCurrent(displayable);
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
