/*
 * Shows an eight-entry emote list. Picking an entry passes its index as the emote id to the
 * compose form's insertChannelTag. If that call leaves a message on the overlay, the message is
 * shown as a ticker on the list. Back, the only command added here, returns to the compose form
 * through ClientSession.refresh.
 */
package app.message;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * The emote list; picking an emote inserts its tag into the compose form.
 */
public class MenuScreen extends List implements CommandListener {
    public static MenuScreen instance;
    private final Command backCommand = new Command("Trở về", Command.BACK, 1);

    public static MenuScreen getInstance() {
        if (instance == null) {
            instance = new MenuScreen();
        }
        return instance;
    }

    /**
     * Being an IMPLICIT list, selecting an entry fires SELECT_COMMAND at once. Entries 0 to 7
     * become the emote ids.
     */
    private MenuScreen() {
        super("Chèn cảm xúc", List.IMPLICIT, new String[]{"Cười", "Vui vẻ", "Buồn", "Khóc", "Tức giận", "Ngạc nhiên", "Xấu hổ", "Chào"}, null);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public void open() {
        ScreenManager.getInstance().show(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Removes the ticker of an earlier refused pick, so only this action's result can show.
        setTicker(null);
        if (command == List.SELECT_COMMAND) {
            // The message is cleared first, so any message present afterwards came from this pick.
            ScreenOverlay.getInstance().message = null;
            ComposeForm.getInstance().insertChannelTag((byte) 0, (byte) getSelectedIndex());
            // a refused pick leaves the list on screen, so its reason shows here
            if (ScreenOverlay.getInstance().message != null) {
                setTicker(new Ticker(ScreenOverlay.getInstance().message));
            }
        } else {
            // Reached for Back.
            ClientSession.getInstance().refresh();
        }
    }
}
