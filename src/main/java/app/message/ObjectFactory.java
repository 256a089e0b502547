package app.message;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Decodes the packed spawn data and makes the sprites of the map's objects.
 */
public class ObjectFactory {

    // field 0 (of the first word) and 1 (of the second): bits 0-5, the tile column and row; 3: bits 6-7, the width
    // code; 5: bits 8-9, the height code; 4: bits 10-15, the height in pixels, halved
    public static int decode(short data, int field) {
        switch (field) {
            case 3:
                return data >> 6 & 3;
            case 5:
                return data >> 8 & 3;
            case 4:
                return (data >> 10 & 63) * 2;
            default:
                return data & 63;
        }
    }

    public static String buildKey(String name, String group) {
        return name + "_" + group;
    }

    // the sprite of the resource /<category>/<key>.png; its image and name are null where the resource is missing
    public static NpcTask create(int type, String key, String height, String width, String category, boolean flip, boolean cached) {
        try {
            return new NpcTask(key, Image.createImage("/" + category + "/" + key + ".png"));
        } catch (IOException ioException) {
            return new NpcTask(null, null);
        }
    }

    // as above, with a blank placeholder of width x height pixels where the resource is missing
    public static NpcTask create(int type, String key, String height, String width, String category) {
        NpcTask task = create(type, key, height, width, category, false, false);
        if (task.getImage() == null) {
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);
            task = new NpcTask(key, Image.createRGBImage(new int[w * h], w, h, true));
        }
        return task;
    }
}
