/*
 * Tests how the NPCs that GameServer sends after login are kept and drawn: sprite, name labels,
 * quest marks and greeting bubble on the game screen, plus register, place, display name and task
 * code. paint renders the overlay onto a 176x176 image after clearing the dialogs, popup and
 * message other tests left. count tallies opaque pixels of one colour inside a rectangle, so
 * drawing is checked by colour counts where each NPC stands. The NPCs are ScreenRouter's shared
 * objects, so @Before resets what tests change: label mode, the task flag, the elder's bubble, and
 * the smith's hostility and stage.
 */
package app.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NpcTest {
    // the colours of the sprite of npc/1_3.png, the quest marks, the friendly and hostile labels and the bubble
    static final int BROWN = 0x6B3A1E, YELLOW = 0xFFD800, GREY = 0xB0B0B0;
    static final int FRIEND = 0xD20023, FOE_TITLE = 0x0DB4FF, FOE = 0x24FFC4, WHITE = 0xFFFFFF;
    // where each stand-in NPC is drawn on the 176x176 screen (x0, y0, x1, y1)
    static final int[] ELDER = {0, 28, 112, 98}, SMITH_LABELS = {96, 60, 176, 98}, SMITH_MARK = {140, 70, 162, 96};
    static final int[] WOLF = {40, 140, 136, 172}, ALL = {0, 0, 176, 176};

    Npc elder, smith, wolf;
    // the greeting's countdown as the login left it; the bubble lasts 10 s, so only a login made here is checked
    static int greetingTimer = 1;

    @BeforeClass
    public static void logIn() throws Exception {
        Client.start();
        boolean fresh = !PlayerSession.getInstance().loggedIn;
        Client.login();
        if (fresh) {
            // npc(1) is the elder, the NPC the server sends with a greeting, so its bubbleTimer
            // right after a fresh login is the greeting's countdown.
            greetingTimer = npc(1).bubbleTimer;
        }
    }

    @Before
    public void setUp() throws Exception {
        ChatConfig.labelMode = 0;
        GameObject.showTasks = true;
        elder = npc(1);
        smith = npc(2);
        wolf = npc(3);
        elder.bubbleTimer = 0;
        smith.hostile = false;
        // Stage 2 gives taskIndex 1, the grey mark the quest test expects first.
        smith.setStage((byte) 2);
    }

    @Test
    public void theStandInsNpcsAreDrawnOnTheGameScreenAfterLogin() throws Exception {
        // The greeting arrives split into lines; joined with spaces, they must equal the text
        // GameServer sends for NPC 1.
        assertEquals("Chào mừng đến Long Tinh!", String.join(" ", elder.lines));
        assertTrue(greetingTimer > 0);
        // setUp cleared the bubble, so a positive timer is set here to draw it for this paint;
        // WHITE is the bubble's colour.
        elder.bubbleTimer = 50;
        int[] px = paint();
        assertTrue(count(px, BROWN, ELDER) > 100);
        assertTrue(count(px, WHITE, ELDER) > 500);
        assertTrue(count(px, FRIEND, SMITH_LABELS) > 20);
        assertTrue(count(px, GREY, SMITH_MARK) > 20);
        assertTrue(count(px, FOE, WOLF) > 20);
    }

    @Test
    public void labelsFollowTheModeAndHostilityAndShowOverTheFallbackModel() throws Exception {
        // Smith and wolf fall back to a model whose image is 37x37 and fully transparent, with
        // every ARGB value 0, so only their labels and marks show when painted.
        assertTrue(smith.fallback && wolf.fallback);
        Image blank = smith.model.getImage();
        assertEquals(37, blank.getWidth());
        assertEquals(37, blank.getHeight());
        int[] rgb = new int[37 * 37];
        blank.getRGB(rgb, 0, 37, 0, 0, 37, 37);
        assertArrayEquals(new int[37 * 37], rgb);
        // With labels hidden, neither friendly nor hostile label colours appear anywhere. A
        // hostile smith then shows the hostile title and name colours in its label area instead of
        // FRIEND.
        ChatConfig.labelMode = ChatConfig.MODE_HIDE_LABEL;
        int[] px = paint();
        assertEquals(0, count(px, FRIEND, ALL) + count(px, FOE, ALL));
        ChatConfig.labelMode = 0;
        smith.hostile = true;
        px = paint();
        assertTrue(count(px, FOE_TITLE, SMITH_LABELS) > 10 && count(px, FOE, SMITH_LABELS) > 10);
    }

    @Test
    public void questMarkShowsPerStageOnlyWithShowTasks() throws Exception {
        ChatConfig.labelMode = ChatConfig.MODE_HIDE_LABEL; // the labels would cover part of the mark
        assertEquals(1, smith.taskIndex);
        // Each stage maps to a task index and a mark. Stage 2 gives index 1 and 62 grey pixels,
        // stage 1 gives index 0 and 52 yellow, and stage 3 gives index 3 and 62 yellow, while the
        // wolf at stage 0 gets none.
        assertEquals(62, count(paint(), GREY, SMITH_MARK));
        smith.setStage((byte) 1);
        assertEquals(0, smith.taskIndex);
        int[] px = paint();
        assertEquals(52, count(px, YELLOW, SMITH_MARK));
        smith.setStage((byte) 3);
        assertEquals(3, smith.taskIndex);
        assertEquals(62, count(paint(), YELLOW, SMITH_MARK));
        assertEquals(0, count(paint(), YELLOW, WOLF) + count(paint(), GREY, WOLF)); // stage 0
        // With showTasks off, no mark of either colour is drawn anywhere on the screen.
        GameObject.showTasks = false;
        px = paint();
        assertEquals(0, count(px, YELLOW, ALL) + count(px, GREY, ALL));
    }

    @Test
    public void theBubbleShowsOnlyWhileTheLoopCountsItDown() throws Exception {
        elder.bubbleTimer = 20;
        // Setting 20 and waiting for 0 shows that the game loop counts the timer down; at 0, no
        // white pixel remains anywhere.
        Client.waitFor(() -> elder.bubbleTimer == 0);
        assertEquals(0, count(paint(), WHITE, ALL));
    }

    @Test
    public void registerKeepsTheNpcAndRefreshesTheTrackedQuest() {
        GameState state = GameState.getInstance();
        Npc npc = new Npc();
        npc.init(902, (byte) 0, (byte) 0);
        state.questState = 1;
        state.trackedId = 903;
        // register stores the NPC under its id in state.npcs. questState moves from 1 to 2 only on
        // the second call, when trackedId equals the NPC's id.
        npc.register();
        assertSame(npc, state.npcs.get(902));
        assertEquals(1, state.questState);
        state.trackedId = 902;
        npc.register();
        assertEquals(2, state.questState);
    }

    @Test
    public void placeRecordsRowAndColumnAndHandsTheNpcToTheRouter() {
        Player player = Player.getInstance();
        byte[][] positions = player.npcPositions;
        // Two NPCs share id 901 and the same cell, to see the second replace the first in the
        // router.
        Npc first = spawned(901), second = spawned(901);
        try {
            // place(4, 6) grows npcPositions by one row holding the two values swapped, {6, 4}.
            first.place((byte) 4, (byte) 6);
            assertEquals(positions.length + 1, player.npcPositions.length);
            assertArrayEquals(new byte[]{6, 4}, player.npcPositions[positions.length]);
            assertTrue(ScreenRouter.getInstance().objects.contains(first));
            second.place((byte) 4, (byte) 6);
            assertTrue(ScreenRouter.getInstance().objects.contains(second));
            assertFalse(ScreenRouter.getInstance().objects.contains(first));
        } finally {
            // Both are removed so the router again holds only the NPCs from login, which npc(id)
            // searches and StartTest counts.
            ScreenRouter.getInstance().objects.removeElement(first);
            ScreenRouter.getInstance().objects.removeElement(second);
        }
    }

    @Test
    public void displayNameAndTaskCode() {
        Npc npc = new Npc();
        npc.title = "Cửa hàng";
        // getDisplayName gives the title while name is unset, and the name once it is set.
        assertEquals("Cửa hàng", npc.getDisplayName());
        npc.name = "Thợ rèn";
        assertEquals("Thợ rèn", npc.getDisplayName());
        // getTaskCode(2, 3) gives 1 for a normal NPC and 12 once fallback is set.
        assertEquals(1, npc.getTaskCode(2, 3));
        npc.fallback = true;
        assertEquals(12, npc.getTaskCode(2, 3));
    }

    /**
     * Searches the router's objects by id, casting each to Npc, and fails the test with an
     * AssertionError when none matches.
     */
    static Npc npc(int id) {
        for (Object o : ScreenRouter.getInstance().objects) {
            if (((Npc) o).id == id) {
                return (Npc) o;
            }
        }
        throw new AssertionError("no NPC " + id);
    }

    static Npc spawned(int id) {
        Npc npc = new Npc();
        // init and spawn both get the same id and cell 4, 6, so place can be checked against a
        // known position.
        npc.init(id, (byte) 4, (byte) 6);
        npc.spawn(id, (short) 4, (short) 6, true);
        return npc;
    }

    // the game screen as its paint draws the map, without the wait, dialogs, popup and message other classes leave
    static int[] paint() {
        ScreenOverlay overlay = ScreenOverlay.getInstance();
        // Each field is cleared because the overlay would draw it over the map and spoil the
        // colour counts.
        ClientSession.getInstance().npcDialog = null;
        overlay.message = null;
        overlay.waiting = false;
        overlay.activeDialog = null;
        overlay.pendingPopup = null;
        Image image = Image.createImage(176, 176);
        overlay.paint(image.getGraphics());
        int[] px = new int[176 * 176];
        image.getRGB(px, 0, 176, 0, 0, 176, 176);
        return px;
    }

    /**
     * The image is row-major with width 176, so pixel (x, y) is at y * 176 + x, and the rectangle
     * includes x0 and y0 but not x1 and y1. The colour is OR'd with 0xFF000000 so only fully
     * opaque pixels match; SMITH_MARK, for example, covers 22 by 26 = 572 pixels.
     */
    static int count(int[] px, int colour, int[] area) {
        int n = 0;
        for (int y = area[1]; y < area[3]; y++) {
            for (int x = area[0]; x < area[2]; x++) {
                n += px[y * 176 + x] == (0xFF000000 | colour) ? 1 : 0;
            }
        }
        return n;
    }
}
