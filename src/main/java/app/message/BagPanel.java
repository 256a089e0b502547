package app.message;

/**
 * The bag: its open tab and the item the player has selected in it.
 */
public class BagPanel {
    public byte tab;
    public int selectedId;

    public void selectTab(byte tab) {
        this.tab = tab;
    }

    public int getSelectedId() {
        return this.selectedId;
    }
}
