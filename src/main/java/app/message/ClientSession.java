package app.message;

/**
 * The in-game menus. The screens themselves are not part of this code: the one opened is recorded here and its title
 * is shown on the game screen, as is the NPC's dialog text.
 */
public class ClientSession {
    public static ClientSession instance;
    public String shopName;
    public BagPanel bagPanel = new BagPanel();
    public byte screenId;
    public String title;
    public String npcHeader;
    // the NPC dialog's text; closing the menu leaves it shown
    public String npcDialog;
    // the option the player picked in the open NPC dialog
    public short selectedIndex;

    public static ClientSession getInstance() {
        if (instance == null) {
            instance = new ClientSession();
        }
        return instance;
    }

    public void closeMenu() {
        this.screenId = 0;
        this.title = null;
        this.npcHeader = null;
        ScreenOverlay.getInstance().activeDialog = null;
        ScreenOverlay.getInstance().repaint();
    }

    public void openScreen(byte id, String title) {
        this.screenId = id;
        this.title = this.npcHeader == null ? title : this.npcHeader + ": " + title;
        ScreenOverlay.getInstance().activeDialog = DialogBox.getInstance();
        ScreenOverlay.getInstance().repaint();
    }

    public byte getScreenId() {
        return this.screenId;
    }

    public short getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getSelectedItemKey() {
        return this.bagPanel.getSelectedId();
    }

    public void showNpcDialog(String text, int npcId, short option, byte kind, int page) {
        this.npcDialog = text;
        ScreenOverlay.getInstance().repaint();
    }

    public void setNpcHeader(String header, byte headId) {
        this.npcHeader = header;
    }

    // shows the compose form again, as the emote list or the item screen left it
    public void refresh() {
        ComposeForm.getInstance().showForm();
    }
}
