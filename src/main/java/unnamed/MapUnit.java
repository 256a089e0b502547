/*
 * Holds the state of one map unit in public fields that other code reads and writes directly, with
 * one static helper that sets the facing sign from speed.
 */
package unnamed;

public class MapUnit {
  public int level;
  public String name;
  public int hp;
  public int mp;
  public short speed;
  public byte direction;
  public byte frame;
  public byte state;
  public byte team;
  public short attack;
  public short defense;
  public byte alignment;
  public String title;
  public byte ownerIndex = -1;
  public short range;
  public boolean alive;
  public short subType;
  public short[] extraValues;
  public short posX;
  public short posY;
  public String guild;
  public byte mode;
  public byte lock;
  public byte layer;
  public short width;
  public int exp;
  public byte rank;
  public String description;
  public byte scale = 1;
  public byte flags;
  public byte facingSign = 1;
  public long timestamp;
  public short offsetX;
  public short offsetY;
  public byte kind;
  public short height;
  public byte priority;
  public byte counter;
  public boolean dirty = false;

  /**
   * Positive speed gives -1, zero or negative gives 1, so speed 3 yields -1; a null unit is
   * ignored.
   */
  public static void updateFacing(MapUnit unit) {
	if (unit == null) {
		return;
	} 
	if(unit.speed > 0) {
		unit.facingSign = -1;
	} else {
		unit.facingSign = 1;
	}
  }

  /**
   * Repeats values the field initializers already set; ownerIndex stays -1.
   */
  public MapUnit() {
	this.scale = 1;
	this.facingSign = 1;
	this.timestamp = 0L;
	this.offsetX = 0;
    this.offsetY = 0;
    this.kind = 0;
    this.priority = 0;
  }
  
  /**
   * Field initializers still run, so ownerIndex is -1 and scale and facingSign are 1 here too.
   */
  public MapUnit(short posX, short posY, byte kind) {
	this.posX = posX;
	this.posY = posY;
	this.kind = kind;
  }
}
