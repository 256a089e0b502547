package app.message;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An object of the map: where it stands, how big it is and the sprite it is drawn with.
 */
public class GameObject {
    public static boolean showTasks = true;
    public int id;
    public byte type;
    public byte layer;
    public int width;
    public Vector pending;
    public boolean visible;
    public short spriteWidth;
    public short spriteHeight;
    public int tileX;
    public int tileY;
    public String category;
    public byte objectType;
    public byte widthTiles;
    public byte heightTiles;
    public short pixelWidth;
    public int height;
    public NpcTask model;
    public boolean fallback;
    public byte facing;
    public int startTime;
    public short labelOffsetX;
    public short labelOffsetY;
    public int x;
    public int y;
    public String name = "";
    public boolean hostile;
    public int placeX;
    public int placeY;
    // -1 until the object is placed: it is not drawn
    public byte frame = -1;

    // a size code of the packed spawn data, in tiles
    public static byte toTiles(byte code) {
        // Code 0 means one tile. For example, code 2 gives 3 tiles.
        return (byte) (code + 1);
    }

    public void setTile(byte tileX, byte tileY) {
        // The byte arguments widen with their sign, so a byte above 127 becomes a negative tile
        // coordinate.
        this.tileX = tileX;
        this.tileY = tileY;
    }

    // the facing, 0 down, 1 left, 2 up or 3 right, that a value of the spawn data gives
    public int directionOf(byte code) {
        // Only the two low bits count. For example, code 5 gives 1 (left) and code 6 gives 2 (up).
        return code & 3;
    }

    public void setFrame(byte frame, byte layer) {
        this.frame = frame;
        this.layer = layer;
    }

    // restarts the sprite's animation at that tick
    public void refresh(int tick) {
        this.model.setup(tick);
    }

    public void update() {
        this.model.refresh();
    }

    public void renderAt(Graphics g, int x, int y) {
        // Objects that are hidden, or not yet placed, draw nothing and never touch the model.
        if (this.visible && this.frame >= 0) {
            this.model.render(g, x, y);
        }
    }

    // the pixel where the object stands: the bottom centre of its tile
    public int computeX() {
        // Tiles are 16 pixels wide. For example, placeX 3 gives 3 * 16 + 8 = 56, the middle of the
        // tile.
        return this.placeX * 16 + 8;
    }

    public int computeY() {
        // For example, placeY 2 gives 2 * 16 + 16 = 48, the bottom edge of the tile.
        return this.placeY * 16 + 16;
    }
}
