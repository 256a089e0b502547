/*
 * Tests name and text entry answering an NPC dialog, plus the player-name prompts opened from
 * other screens. @Before starts a conversation with NPC 7 and chooses option index 2. The tests
 * then change the dialog type, the attachment, the dialog steps or the field tables in GameState
 * before opening the form, and check the request that confirming sends. enter types into
 * ComposeForm.instance and presses confirm. The reject helpers check each refusal ticker and that
 * nothing was sent.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/** Screens -100 (a name for an NPC, a new guild), 21 (a form of several fields) and 20 (a player's name). */
public class NameEntryTest {
    GameState state;
    MessageThread dialog;

    @Before
    public void talkToAnNpc() throws Exception {
        // Keeps the pushed dialog and GameState, so tests can change the dialog's type or steps
        // and the input limits.
        dialog = Client.talkTo(7);
        state = GameState.getInstance();
        state.inputTitle = "Đặt tên cho thú cưng";
        ClientSession.getInstance().selectedIndex = 2;
    }

    static void enter(String label, String name) throws Exception {
        // Uses the static instance because open and openNameEntry leave the current form there.
        Client.type(ComposeForm.instance, label, name);
        Client.press(ComposeForm.instance, "Xác định");
    }

    @Test
    public void aNameForAnNpcIsSentAsTheChosenOption() throws Exception {
        ComposeForm form = ComposeForm.getInstance();
        form.openNameEntry("Rong");
        assertEquals("Đặt tên cho thú cưng", form.getTitle());
        // The field's maximum size comes from maxInputLength, which talkTo sets to 12. The hint
        // line shows the limits 2 and 12.
        assertEquals(12, Client.field(form, "").getMaxSize());
        assertEquals("Vui lòng nhập2Để12Trong các nhân vật", ((StringItem) form.get(1)).getText());
        enter("", "Rongxanh");
        Client.answered("3003 npcOption [7, 4, 11, 2, Rongxanh]", "Đã nhận");
    }

    @Test
    public void aNewGuildNameIsSentAsTheDialogText() throws Exception {
        // A guild title gives the form a new-guild title and a labelled field. The maximum becomes
        // 10, and dialog type 10 sends the name as text.
        state.inputTitle = "Nhập Tên bang hội";
        state.maxInputLength = 10;
        dialog.type = 10;
        ComposeForm form = ComposeForm.getInstance();
        form.openNameEntry("");
        assertEquals("Bang hội mới", form.getTitle());
        assertEquals(10, Client.field(form, "Vui lòng nhập tên bang hội").getMaxSize());
        assertTrue(((StringItem) form.get(1)).getText().startsWith("Tên bang hội10Tạo bang hội cần 500.000 bạc"));
        enter("Vui lòng nhập tên bang hội", "LongTinh");
        Client.answered("3002 npcText [7, 4, 12, LongTinh]", "Đã nhận");
    }

    @Test
    public void aNameForAnNpcCarriesTheAttachmentOrShowsTheNextStep() throws Exception {
        // A second dialog is pushed with an item under id 5, selected from the bag panel. The name
        // is sent as item mail with an empty subject and empty content.
        Client.dialog(0);
        ChatPlayer sword = new ChatPlayer();
        sword.typeId = 2;
        state.attachmentItems = new Hashtable();
        state.attachmentItems.put(new Integer(5), sword);
        ClientSession.getInstance().bagPanel.selectedId = 5;
        ComposeForm.getInstance().openNameEntry("");
        enter("", "Rongxanh");
        Client.serverSaid("2003 itemMail [7, 4, 55, 0, 5, 2, 1, Rongxanh, , ]");

        // With no item table and 500 silver, the same entry becomes a money mail.
        state.attachmentItems = null;
        state.attachCount = 500;
        ComposeForm.getInstance().openNameEntry("");
        enter("", "Rongxanh");
        Client.serverSaid("2004 moneyMail [7, 4, 55, 2, 500, Rongxanh, , ]");

        state.attachCount = 0;
        // Removing the second dialog leaves the original one, whose steps[1][0] holds text.
        // Confirming then shows that text, sets dialogStep to 1 and sends nothing.
        state.dialogStack.removeElementAt(1);
        DialogStep step = new DialogStep();
        step.text = "Tên này thật đẹp!";
        dialog.steps = new DialogStep[][]{null, {step, new DialogStep()}};
        byte[] before = Client.lastSent();
        ComposeForm.getInstance().openNameEntry("");
        enter("", "Rongxanh");
        assertEquals("Tên này thật đẹp!", ClientSession.getInstance().npcDialog);
        assertEquals(1, state.dialogStep);
        Client.assertNothingSent(before);
    }

    ComposeForm severalFields() {
        // Two fields with limits 8 and 20 and the given labels. Script 301 leads the formInput
        // line.
        state.fieldLimits = new int[]{8, 20};
        state.fieldTexts = new String[]{"Tên đội:", "Khẩu hiệu:"};
        state.scriptId = 301;
        return Client.open(21);
    }

    @Test
    public void aFormOfSeveralFieldsSendsItsTextsAndPopsTheDialog() throws Exception {
        // Action 56 on the pushed dialog appears in the line. After sending, that dialog is popped
        // and only the original remains.
        Client.dialog(0).actionId = 56;
        ComposeForm form = severalFields();
        assertEquals(8, Client.field(form, "Tên đội:").getMaxSize());
        // The team name is typed with spaces and sent trimmed as "Rong".
        Client.type(form, "Tên đội:", " Rong ");
        enter("Khẩu hiệu:", "Bay cao");
        Client.serverSaid("3005 formInput [301, 4, 56, [Rong, Bay cao]]");
        assertEquals(1, state.dialogStack.size());
        assertSame(dialog, state.dialogStack.elementAt(0));
        Client.gameScreenShows();
    }

    @Test
    public void backOnAFormOfSeveralFieldsPopsTheDialogAndSendsNothing() throws Exception {
        Client.dialog(0);
        ComposeForm form = severalFields();
        byte[] before = Client.lastSent();
        Client.press(form, "Trở về");
        assertEquals(1, state.dialogStack.size());
        assertSame(dialog, state.dialogStack.elementAt(0));
        Client.gameScreenShows();
        Client.assertNothingSent(before);
    }

    @Test
    public void aPlayersNameIsSentAsTheOpenScreenAsks() throws Exception {
        // Each entry pairs the screen open beneath the name prompt with the request that the name
        // must produce.
        Object[][] screens = {{-50, "4001 nameRequest [1, Bachlong]"}, {-31, "4002 relation [2, 1, Bachlong]"},
                {-32, "4002 relation [2, 2, Bachlong]"}, {-33, "4002 relation [2, 3, Bachlong]"},
                {34, "4003 requestByName [Bachlong]"}, {35, "4004 lookupByName [Bachlong]"}};
        for (Object[] screen : screens) {
            // Screen 20 sends a request according to the screen that ClientSession has open.
            ClientSession.getInstance().openScreen((byte) (int) (Integer) screen[0], "Bạn bè");
            Client.open(20);
            enter("Tên nhân vật:", "Bachlong");
            Client.serverSaid((String) screen[1]);
            Client.gameScreenShows();
        }
    }

    static void rejects(ComposeForm form, String label, String name, String ticker) throws Exception {
        Client.type(form, label, name);
        Client.rejects(form, "Xác định", ticker);
    }

    @Test
    public void badNamesForAnNpcShowTheirTickers() throws Exception {
        ComposeForm form = ComposeForm.getInstance();
        form.openNameEntry("");
        rejects(form, "", "Rong xanh", "Lỗi:Không thể chứa dấu cách!");
        rejects(form, "", "R", "Lỗi:Nhập ít nhất2Trong các nhân vật");
        rejects(form, "", CharacterData.player.name, "Lỗi:Tên này đã được sử dụng!");
    }

    @Test
    public void anEmptyFieldOfSeveralShowsItsTickerAndKeepsTheDialog() throws Exception {
        // A blank field is refused, and the dialog stack keeps both the original dialog and the
        // pushed one.
        rejects(severalFields(), "Khẩu hiệu:", "   ", "Lỗi:Nội dung không thể để trống!");
        assertEquals(1, state.dialogStack.size());
    }

    @Test
    public void badPlayerNamesShowTheirTickersAndNoOpenScreenSendsNothing() throws Exception {
        ServerConfig.loginMode = 1;
        ClientSession.getInstance().openScreen((byte) -31, "Bạn bè");
        ComposeForm form = Client.open(20);
        rejects(form, "Tên nhân vật:", "Bach long", "Lỗi:Tên nhân vật không được chứa dấu cách!");
        rejects(form, "Tên nhân vật:", "B", "Lỗi:Tên phải nhiều hơn 2 ký tự!");
        rejects(form, "Tên nhân vật:", CharacterData.player.name, "Lỗi:Tên nhân vật đã được sử dụng!");

        // With no screen open underneath, a valid name returns to the game screen without a
        // packet.
        ClientSession.getInstance().closeMenu();
        byte[] before = Client.lastSent();
        enter("Tên nhân vật:", "Bachlong");
        Client.gameScreenShows();
        Client.assertNothingSent(before);
    }
}
