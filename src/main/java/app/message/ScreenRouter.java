package app.message;

import java.util.Vector;

/**
 * The map's objects, in the order they are drawn.
 */
public class ScreenRouter {
    public static ScreenRouter instance;
    public Vector objects = new Vector();

    public static ScreenRouter getInstance() {
        if (instance == null) {
            instance = new ScreenRouter();
        }
        return instance;
    }

    // a new object on the map takes the place of one with the same id
    public void track(Npc npc) {
        for (int i = this.objects.size() - 1; i >= 0; i--) {
            if (((Npc) this.objects.elementAt(i)).id == npc.id) {
                this.objects.removeElementAt(i);
            }
        }
    }

    public void add(Npc npc) {
        if (!this.objects.contains(npc)) {
            this.objects.addElement(npc);
        }
    }
}
