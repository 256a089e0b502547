/*
 * Map NPC built on GameObject. init sets defaults, spawn decodes position and size from two packed
 * shorts and loads a model, and setStage creates the task marker that update refreshes and
 * renderAt draws. renderLabel draws the title, the name and an optional chat bubble filled by
 * setLines. register and place change shared state: the GameState npcs table keyed by id, the
 * Player's npc count and position rows, and the ScreenRouter.
 */
package app.message;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * NPC object: draws its title and name labels, a chat bubble and a task marker.
 */
public class Npc extends GameObject{
   public String title;
   public String dialog;
   public String[] lines;
   public byte stage;
   public boolean hasTask;
   public boolean active;
   public byte bubbleTimer;
   public boolean drawable;
   public boolean hidden;
   public boolean collidable;
   public boolean registered;
   public NpcTask[] tasks;
   public int taskIndex;

    /**
     * title starts empty rather than null because renderLabel calls equals on it.
     */
    public Npc() {
        this.title = "";
    }
      
   public void init(int id, byte tileX, byte tileY) {
      super.setTile(tileX, tileY);
      this.id = id;
      this.type = 1;
      this.tasks = new NpcTask[6];
      this.layer = 2;
      this.registered = false;
      this.drawable = true;
      this.width = 4;
      this.collidable = true;
      this.pending = new Vector(1, 1);
      this.visible = true;
      this.spriteWidth = 37;
      this.spriteHeight = 37;
   }
   
   public void setLines(String content) {
      // Wraps the text to half the configured line width; renderLabel sizes the bubble from
      // lines[0].
      this.lines = TextUtil.wrap(content, ServerConfig.lineWidth / 2);
   }
   
   public void spawn(int id, short primaryData, short secondaryData, boolean active) {
      this.active = active;
      // Each decode call pulls one field out of a packed short by field index: tile X and Y here,
      // then width, height and pixel height from primaryData.
      this.tileX = ObjectFactory.decode(primaryData, 0);
      this.tileY = ObjectFactory.decode(secondaryData, 1);
      this.category = "npc";
      this.objectType = 3;
      this.widthTiles = toTiles((byte)ObjectFactory.decode(primaryData, 3));
      this.heightTiles = toTiles((byte)ObjectFactory.decode(primaryData, 5));
      // Pixel width is 16 per tile, so 3 tiles give 48.
      this.pixelWidth = (short)(this.widthTiles * 16);
      this.height = ObjectFactory.decode(primaryData, 4);
      this.model = ObjectFactory.create(this.objectType, ObjectFactory.buildKey(this.id + "", this.tileX + ""), this.tileY + "", this.tileX + "", this.category, false, false);
      // If the first model has no image or no name, fallback is set and the model is rebuilt from
      // the sprite size; fallback also makes getTaskCode compute real codes.
      if(this.model.getImage() == null || this.model.getName() == null) {
         this.fallback = true;
         this.model = ObjectFactory.create(this.objectType, ObjectFactory.buildKey(this.id + "", this.tileX + ""), this.spriteHeight + "", this.spriteWidth + "", this.category);
      }

      this.facing = (byte)this.directionOf(this.heightTiles);
      this.startTime = GameState.getInstance().time;
      this.labelOffsetX = 0;
      this.labelOffsetY = (short)(-this.height);
      this.setFrame((byte)-1, this.layer);
      this.refresh(0);
   }
   
   public void setStage(byte stage) {
      this.stage = stage;
      // Only stages 1 to 3 create a task, and they map to taskIndex 0, 1 and 3. Any other stage
      // keeps the previous taskIndex and builds nothing.
      if(this.stage > 0 && this.stage < 4) {
         if(this.stage == 1) {
            this.taskIndex = 0;
         } else if(this.stage == 2) {
            this.taskIndex = 1;
         } else if(this.stage == 3) {
            this.taskIndex = 3;
         }
         this.tasks[this.taskIndex] = ObjectFactory.create(3, ObjectFactory.buildKey("npctask" + this.taskIndex, "npctask"), "npctask", "npctask", "ingame");
         this.tasks[this.taskIndex].setup(this.taskIndex);
      }
   }
   
   public void update() {
      super.update();
      if(this.tasks[this.taskIndex] != null) {
         this.tasks[this.taskIndex].refresh();
      }
   }
   
   public int getTaskCode(int row, int step) {
      // Returns 1 unless the NPC is active or uses the fallback model; in that case row 2, step 3
      // gives 2*4+3+1 = 12.
      int code = 1;
      if(this.active || this.fallback) {
         code = row * 4 + step + 1;
      }
      return code;
   }
   
   public void render(Graphics g) {
      // Converts world coordinates to screen coordinates by subtracting the camera position.
      this.renderAt(g, this.x - GameState.getInstance().cameraX, this.y - GameState.getInstance().cameraY);
   }
   
   public void renderAt(Graphics g, int rx, int ry) {
      super.renderAt(g, rx, ry);
      // The marker is drawn 15 px right of the anchor and half the height plus 20 px above it.
      if(showTasks && this.hasTask && this.stage > 0 && this.stage < 4 && this.tasks[this.taskIndex] != null) {
         this.tasks[this.taskIndex].render(g, rx + 15, ry - this.height / 2 - 20);
      }
   }
   
   public void renderLabel(Graphics g, byte mode) {
      if(!this.drawable) {
         return;
      }
      int labelX = this.x + this.labelOffsetX - GameState.getInstance().cameraX;
      int labelY = this.y + this.labelOffsetY - GameState.getInstance().cameraY;
      // Labels are anchored at their bottom edge; when a title is drawn, the name moves up one
      // lineHeight so the two stack.
      if(mode != ChatConfig.MODE_HIDE_LABEL) {
         int lineOffset = 0;
         if(this.hostile) {
            if(!this.title.equals("")) {
               TextUtil.drawText(g, "<" + this.title + ">", labelX, labelY, 898303, 19529, Graphics.HCENTER | Graphics.BOTTOM);
               lineOffset -= ServerConfig.lineHeight;
            }
            if(!this.name.equals("")) {
               TextUtil.drawText(g, this.name, labelX, labelY + lineOffset, 2424772, 682828, Graphics.HCENTER | Graphics.BOTTOM);
            }
         } else {
            if(!this.title.equals("")) {
               TextUtil.drawText(g, "<" + this.title + ">", labelX, labelY, 13762595, 16429489, Graphics.HCENTER | Graphics.BOTTOM);
               lineOffset -= ServerConfig.lineHeight;
            }
            if(!this.name.equals("")) {
               TextUtil.drawText(g, this.name, labelX, labelY + lineOffset, 13762595, 16429489, Graphics.HCENTER | Graphics.BOTTOM);
            }
         }
      }
      if(this.bubbleTimer > 0) {
         // The bubble sits above the label by one lineHeight per wrapped line plus 4 px, and is
         // centred using the first line's width plus 12, so lines must hold at least one entry
         // whenever bubbleTimer is positive.
         int bubbleY = labelY - (ServerConfig.lineHeight * this.lines.length + 4);
         int bubbleWidth = ServerConfig.font.stringWidth(this.lines[0]) + 12;
         DialogBox.getInstance().show(g, labelX - bubbleWidth / 2, bubbleY, this.lines, (byte)3);
      }
   }
   
   public String getDisplayName() {
      if(this.name.length() > 0) {
         return this.name;
      }
      return this.title;
   }
   
   public void register() {
      // A quest that is tracking this id refreshes the quest list before the NPC enters the table.
      if(GameState.getInstance().questState == 1 && GameState.getInstance().trackedId == this.id) {
         CharacterData.quests.refresh();
      }
      this.registered = true;
      // The table is created lazily and keyed by id, so a second NPC with the same id replaces the
      // first.
      if(GameState.getInstance().npcs == null) {
         GameState.getInstance().npcs = new Hashtable(1);
      }
      GameState.getInstance().npcs.put(new Integer(this.id), this);
   }
   
   public void place(byte x, byte y) {
      if(!this.registered) {
         this.register();
         Player.getInstance().npcCount++;
         ScreenRouter.getInstance().track(this);
      }
      if(this.registered && GameState.getInstance().npcs.containsKey(new Integer(this.id))) {
         Player.getInstance().npcCount--;
         GameState.getInstance().npcs.remove(new Integer(this.id));
         // An emptied table is set back to null, matching the lazy creation in register.
         if(GameState.getInstance().npcs.isEmpty()) {
            GameState.getInstance().npcs = null;
         }
      }
      this.registered = false;
      this.placeX = x;
      this.placeY = y;
      this.x = this.computeX();
      this.y = this.computeY();
      this.setFrame((byte)0, (byte)2);
      // The position rows grow by one on each call: the old rows are copied into an array one
      // longer, and the new last row stores placeY and then placeX.
      if(Player.getInstance().npcPositions == null) {
         Player.getInstance().npcPositions = new byte[1][2];
      } else {
         byte[][] oldPositions = Player.getInstance().npcPositions;
         Player.getInstance().npcPositions = new byte[oldPositions.length + 1][2];
         System.arraycopy(oldPositions, 0, Player.getInstance().npcPositions, 0, oldPositions.length);
      }
      Player.getInstance().npcPositions[Player.getInstance().npcPositions.length - 1][0] = (byte)this.placeY;
      Player.getInstance().npcPositions[Player.getInstance().npcPositions.length - 1][1] = (byte)this.placeX;
      ScreenRouter.getInstance().add(this);
   }
}
