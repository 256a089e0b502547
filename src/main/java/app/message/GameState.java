/*
 * Holds the game's shared state as public fields behind one lazily created instance, plus a few
 * static login and register fields. It has no logic: the shown code ticks time from
 * GameController, and other fields are filled by the game's screens.
 */
package app.message;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's shared state: plain fields that the game's screens and PacketHandler fill.
 */
public class GameState {
    public static GameState instance;
    public static boolean pendingLogin;
    public static boolean pendingRegister;
    // the two halves of the address, and the address, that ServerConnection.reconnect() connects to
    public static String loginUser;
    public static String loginPass;
    public static String registerCode;
    public Hashtable attachmentItems;
    /**
     * Holds the same BagPanel object as ClientSession, so a tab or selection set through either
     * one is seen by both. Building GameState therefore also creates the ClientSession instance.
     */
    public BagPanel itemBag = ClientSession.getInstance().bagPanel;
    public int attachCount;
    public String inputTitle = "";
    /**
     * Input lengths default to 2 to 32 characters for a text prompt.
     */
    public int maxInputLength = 32;
    public int minInputLength = 2;
    public int[] fieldLimits;
    public String[] fieldTexts;
    public String savedAccount;
    public String savedPassword;
    public int chatContext;
    public byte chatChannel;
    public String topUpTarget;
    public String cardSerial;
    public String cardCode;
    public NpcInfo currentNpc;
    public Vector dialogStack;
    public int menuIndex;
    public int dialogStep;
    public String enteredName;
    public int mailMode;
    public int boardId;
    public int scriptId;
    public boolean pendingRelogin;
    public int pickMode;
    /**
     * Incremented once per GameController tick, about ten times a second.
     */
    public int time;
    public int cameraX;
    public int cameraY;
    public int questState;
    public int trackedId;
    public Hashtable npcs;

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }
}
