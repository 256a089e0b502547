package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Screens -100 (a name for an NPC, a new guild), 21 (a form of several fields) and 20 (a player's name). */
public class NameEntryTest {
    GameState state;

    // the player talks to NPC 7, as the NPC dialog leaves GameState and ClientSession
    @Before
    public void talkToAnNpc() throws Exception {
        Client.login();
        state = GameState.getInstance();
        state.currentNpc = new NpcInfo();
        state.currentNpc.npcId = 7;
        state.dialogStack = new Vector();
        state.attachmentItems = null;
        state.attachCount = 0;
        state.menuIndex = 1;
        state.dialogStep = 0;
        state.inputTitle = "Đặt tên cho thú cưng";
        state.minInputLength = 2;
        state.maxInputLength = 12;
        ClientSession.getInstance().selectedIndex = 2;
        ClientSession.getInstance().closeMenu();
        ScreenOverlay.getInstance().message = null;
        ServerConfig.loginMode = 0;
    }

    @After
    public void leaveTheNpc() {
        state.currentNpc = null;
        state.dialogStack = null;
        state.attachmentItems = null;
        state.attachCount = 0;
        ServerConfig.loginMode = 0;
        ClientSession.getInstance().closeMenu();
    }

    MessageThread dialog(int type, DialogStep[][] steps) {
        MessageThread thread = new MessageThread();
        thread.type = type;
        thread.npcType = 4;
        thread.optionIds = new int[]{10, 11, 12};
        thread.actionId = 55;
        thread.steps = steps;
        state.dialogStack.addElement(thread);
        return thread;
    }

    static ComposeForm enter(String label, String name) throws Exception {
        ComposeForm form = ComposeForm.instance;
        Client.type(form, label, name);
        Client.press(form, "Xác định");
        return form;
    }

    @Test
    public void aNameForAnNpcIsSentAsTheChosenOption() throws Exception {
        dialog(0, null);
        ComposeForm form = ComposeForm.getInstance();
        form.openNameEntry("Rong");
        assertEquals("Đặt tên cho thú cưng", form.getTitle());
        assertEquals("Rong", Client.field(form, "").getString());
        assertEquals(12, Client.field(form, "").getMaxSize());
        assertEquals("Vui lòng nhập2Để12Trong các nhân vật", ((StringItem) form.get(1)).getText());
        enter("", "Rongxanh");
        Client.serverSaid("3003 npcOption [7, 4, 11, 2, Rongxanh]");
        Client.answered("Đã nhận");
    }

    @Test
    public void aNewGuildNameIsSentAsTheDialogText() throws Exception {
        state.inputTitle = "Nhập Tên bang hội";
        state.maxInputLength = 10;
        dialog(10, null);
        ComposeForm form = ComposeForm.getInstance();
        form.openNameEntry("");
        assertEquals("Bang hội mới", form.getTitle());
        assertEquals(10, Client.field(form, "Vui lòng nhập tên bang hội").getMaxSize());
        assertTrue(((StringItem) form.get(1)).getText().startsWith("Tên bang hội10Tạo bang hội cần 500.000 bạc"));
        enter("Vui lòng nhập tên bang hội", "LongTinh");
        Client.serverSaid("3002 npcText [7, 4, 12, LongTinh]");
        Client.answered("Đã nhận");
    }

    @Test
    public void aNameForAnNpcCarriesTheAttachmentOrShowsTheNextStep() throws Exception {
        dialog(0, null);
        dialog(0, null);
        ChatPlayer sword = new ChatPlayer();
        sword.typeId = 2;
        state.attachmentItems = new Hashtable();
        state.attachmentItems.put(new Integer(5), sword);
        ClientSession.getInstance().bagPanel.selectedId = 5;
        ComposeForm.getInstance().openNameEntry("");
        enter("", "Rongxanh");
        Client.serverSaid("2003 itemMail [7, 4, 55, 0, 5, 2, 1, Rongxanh, , ]");

        state.attachmentItems = null;
        state.attachCount = 500;
        ComposeForm.getInstance().openNameEntry("");
        enter("", "Rongxanh");
        Client.serverSaid("2004 moneyMail [7, 4, 55, 2, 500, Rongxanh, , ]");
        Client.waitFor(() -> !ScreenOverlay.getInstance().waiting);

        state.attachCount = 0;
        state.dialogStack.removeAllElements();
        DialogStep step = new DialogStep();
        step.text = "Tên này thật đẹp!";
        dialog(0, new DialogStep[][]{null, {step, new DialogStep()}});
        byte[] before = Client.lastSent();
        ComposeForm.getInstance().openNameEntry("");
        enter("", "Rongxanh");
        assertEquals("Tên này thật đẹp!", ClientSession.getInstance().npcDialog);
        assertEquals(1, state.dialogStep);
        assertEquals("Rongxanh", state.enteredName);
        Client.assertNothingSent(before);
    }

    void severalFields() {
        state.inputTitle = "Đăng ký thi đấu";
        state.fieldLimits = new int[]{8, 20};
        state.fieldTexts = new String[]{"Tên đội:", "Khẩu hiệu:"};
        state.scriptId = 301;
        ComposeForm.getInstance().showScreen((byte) 21);
    }

    @Test
    public void aFormOfSeveralFieldsSendsItsTextsAndPopsTheDialog() throws Exception {
        MessageThread outer = dialog(0, null);
        dialog(0, null).actionId = 56;
        severalFields();
        ComposeForm form = ComposeForm.instance;
        assertEquals("Đăng ký thi đấu", form.getTitle());
        assertEquals(8, Client.field(form, "Tên đội:").getMaxSize());
        Client.type(form, "Tên đội:", " Rong ");
        enter("Khẩu hiệu:", "Bay cao");
        Client.serverSaid("3005 formInput [301, 4, 56, [Rong, Bay cao]]");
        assertEquals(1, state.dialogStack.size());
        assertSame(outer, state.dialogStack.elementAt(0));
        Client.shows(ScreenOverlay.getInstance());
    }

    @Test
    public void backOnAFormOfSeveralFieldsPopsTheDialogAndSendsNothing() throws Exception {
        MessageThread outer = dialog(0, null);
        dialog(0, null);
        severalFields();
        byte[] before = Client.lastSent();
        Client.press(ComposeForm.instance, "Trở về");
        assertEquals(1, state.dialogStack.size());
        assertSame(outer, state.dialogStack.elementAt(0));
        Client.shows(ScreenOverlay.getInstance());
        Client.assertNothingSent(before);
    }

    @Test
    public void aPlayersNameIsSentAsTheOpenScreenAsks() throws Exception {
        Object[][] screens = {{-50, "4001 nameRequest [1, Bachlong]"}, {-31, "4002 relation [2, 1, Bachlong]"},
                {-32, "4002 relation [2, 2, Bachlong]"}, {-33, "4002 relation [2, 3, Bachlong]"},
                {34, "4003 requestByName [Bachlong]"}, {35, "4004 lookupByName [Bachlong]"}};
        for (Object[] screen : screens) {
            ClientSession.getInstance().openScreen((byte) (int) (Integer) screen[0], "Bạn bè");
            ComposeForm.getInstance().showScreen((byte) 20);
            assertEquals("Nhập tên hiệu", ComposeForm.instance.getTitle());
            enter("Tên nhân vật:", "Bachlong");
            Client.serverSaid((String) screen[1]);
            Client.shows(ScreenOverlay.getInstance());
        }
    }

    static void rejects(ComposeForm form, String label, String[][] cases) throws Exception {
        byte[] before = Client.lastSent();
        for (String[] c : cases) {
            enter(label, c[0]);
            assertEquals(c[0], c[1], Client.ticker(form));
            Client.shows(form);
        }
        Client.assertNothingSent(before);
    }

    @Test
    public void badNamesForAnNpcShowTheirTickers() throws Exception {
        dialog(0, null);
        ComposeForm form = ComposeForm.getInstance();
        form.openNameEntry("");
        rejects(form, "", new String[][]{{"Rong xanh", "Lỗi:Không thể chứa dấu cách!"},
                {"Rong\u3000xanh", "Lỗi:Không thể chứa dấu cách!"}, {"R", "Lỗi:Nhập ít nhất2Trong các nhân vật"},
                {CharacterData.player.name, "Lỗi:Tên này đã được sử dụng!"}});
        assertEquals("", Client.field(form, "").getString());
    }

    @Test
    public void anEmptyFieldOfSeveralShowsItsTickerAndKeepsTheDialog() throws Exception {
        dialog(0, null);
        severalFields();
        ComposeForm form = ComposeForm.instance;
        Client.type(form, "Tên đội:", "Rong");
        rejects(form, "Khẩu hiệu:", new String[][]{{"", "Lỗi:Nội dung không thể để trống!"},
                {"   ", "Lỗi:Nội dung không thể để trống!"}});
        assertEquals(1, state.dialogStack.size());
    }

    @Test
    public void badPlayerNamesShowTheirTickersAndNoOpenScreenSendsNothing() throws Exception {
        ServerConfig.loginMode = 1;
        ClientSession.getInstance().openScreen((byte) -31, "Bạn bè");
        ComposeForm form = ComposeForm.getInstance();
        form.showScreen((byte) 20);
        rejects(form, "Tên nhân vật:", new String[][]{{"Bach long", "Lỗi:Tên nhân vật không được chứa dấu cách!"},
                {"B", "Lỗi:Tên phải nhiều hơn 2 ký tự!"},
                {CharacterData.player.name, "Lỗi:Tên nhân vật đã được sử dụng!"}});

        ClientSession.getInstance().closeMenu();
        byte[] before = Client.lastSent();
        enter("Tên nhân vật:", "Bachlong");
        Client.shows(ScreenOverlay.getInstance());
        Client.assertNothingSent(before);
    }
}
