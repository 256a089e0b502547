package lib;

import javax.microedition.lcdui.Command;

public class Form extends javax.microedition.lcdui.Form {

    public Form(String title) {
        super(title);
    }

    // MIDP 2.0: "If cmd is null, this method does nothing"; MicroEmulator throws instead
    public void removeCommand(Command command) {
        if (command != null) {
            super.removeCommand(command);
        }
    }
}
