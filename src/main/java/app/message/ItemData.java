/*
 * Plain mutable record of item attributes held in public fields with no validation; callers read
 * and write the fields directly, and the only logic is a static helper that sets direction from
 * level.
 */
package app.message;

public class ItemData {

    public int id;
    public String name;
    public int hp;
    public int mp;
    public short level;
    public byte job;
    public byte gender;
    public byte race;
    public byte slot;
    public short attack;
    public short defense;
    public byte rarity;
    public String tag;
    /**
     * Defaults to -1, unlike most other numeric fields, which start at zero.
     */
    public byte index = -1;
    public short speed;
    public boolean equipped;
    public short weight;
    public short[] stats;
    public short posX;
    public short posY;
    public String description;
    public byte quality;
    public byte count;
    public byte star;
    public short cost;
    public int expireTime;
    public byte mode;
    public String icon;
    public byte kind = 1;
    public byte flag;
    public byte direction = 1;
    public long timestamp = 0;
    public short cooldown = 0;
    public short delay = 0;
    public byte type = 0;
    public short ammo;
    public byte group = 0;
    public byte sort;
    public boolean locked = false;

    /**
     * A null item is ignored. Any positive level gives direction -1, and a level of zero or below
     * gives 1.
     */
    public static void updateDirection(ItemData item) {
        if (item != null) {
            if (item.level > 0) {
                item.direction = -1;
            } else {
                item.direction = 1;
            }
        }
    }

   public ItemData() {}

   /**
    * Sets only position and type; every other field keeps its declared default.
    */
   public ItemData(short x, short y, byte type) {
      this.posX = x;
      this.posY = y;
      this.type = type;
   }
}
