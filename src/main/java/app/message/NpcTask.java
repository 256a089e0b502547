package app.message;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A loaded sprite: an NPC's model or its quest mark. It bobs as it is refreshed.
 */
public class NpcTask {
    private final String name;
    private final Image image;
    private int tick;

    public NpcTask(String name, Image image) {
        this.name = name;
        this.image = image;
    }

    public Image getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public void setup(int tick) {
        this.tick = tick;
    }

    public void refresh() {
        this.tick++;
    }

    // draws the image with its bottom centre at x, y
    public void render(Graphics g, int x, int y) {
        if (this.image != null) {
            g.drawImage(this.image, x, y - this.tick / 4 % 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
