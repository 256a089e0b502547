package app.message;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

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

    private MenuScreen() {
        super("Chèn cảm xúc", List.IMPLICIT, new String[]{"Cười", "Vui vẻ", "Buồn", "Khóc", "Tức giận", "Ngạc nhiên", "Xấu hổ", "Chào"}, null);
        addCommand(this.backCommand);
        setCommandListener(this);
    }

    public void open() {
        ScreenManager.getInstance().show(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            ComposeForm.getInstance().insertChannelTag((byte) 0, (byte) getSelectedIndex());
        } else {
            ClientSession.getInstance().refresh();
        }
    }
}
