package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class MailTest {
    ComposeForm form;

    @Before
    public void talkToThePostOffice() throws Exception {
        Client.login();
        GameState g = GameState.getInstance();
        g.currentNpc = new NpcInfo();
        g.currentNpc.npcId = 9;
        g.currentNpc.title = "Bưu điện";
        g.attachmentItems = null;
        g.attachCount = 0;
        g.menuIndex = 1;
        g.dialogStep = 0;
        g.minInputLength = 2;
        g.maxInputLength = 32;
        g.inputTitle = "Gửi thư";
        dialog(3, 1);
        ClientSession.getInstance().closeMenu();
        ClientSession.getInstance().selectedIndex = 0;
        ClientSession.getInstance().bagPanel.selectedId = 0;
        ScreenOverlay.getInstance().message = null;
    }

    // the NPC dialog on the stack: option ids 50, 60, action 70, npc type 4; `depth` dialogs deep
    MessageThread dialog(int type, int depth) {
        MessageThread t = new MessageThread();
        t.type = type;
        t.optionIds = new int[]{50, 60};
        t.actionId = 70;
        t.npcType = 4;
        GameState.getInstance().dialogStack = new Vector();
        for (int i = 0; i < depth; i++) {
            GameState.getInstance().dialogStack.addElement(t);
        }
        return t;
    }

    ComposeForm open(int screen) {
        form = ComposeForm.getInstance();
        form.showScreen((byte) screen);
        return form;
    }

    // recipient, title, content: the form's first three fields
    void fill(String... texts) {
        for (int i = 0; i < texts.length; i++) {
            ((TextField) form.get(i)).setString(texts[i]);
        }
    }

    void answered(String request, String answer) throws Exception {
        Client.serverSaid(request);
        Client.waitFor(() -> answer.equals(ScreenOverlay.getInstance().message) && !ScreenOverlay.getInstance().waiting);
        assertSame(ScreenOverlay.getInstance(), Client.current());
    }

    @Test
    public void mailToAPlayerIsSentAndTheGameScreenShows() throws Exception {
        ClientSession.getInstance().openScreen((byte) 5, "Hộp thư");
        ComposeForm.getInstance().openNewMessage("ban123", "Chào");
        form = ComposeForm.getInstance();
        assertEquals("Viết một tin nhắn", form.getTitle());
        assertEquals("ban123", Client.field(form, "Người nhận:").getString());
        Client.type(form, "Nội dung:", "Hẹn gặp ở thôn");
        Client.press(form, "Gửi");
        answered("2001 mail [ban123, Chào, Hẹn gặp ở thôn]", "Đã gửi thư");
        assertEquals(0, ClientSession.getInstance().getScreenId());
    }

    @Test
    public void npcMailOkSendsWithTheDialogsOption() throws Exception {
        open(-42);
        fill("ban123", "Chào", "Thư từ bưu điện");
        Client.press(form, "Gửi");
        answered("2002 npcMail [9, 20, 60, 5, ban123, Chào, Thư từ bưu điện]", "Đã gửi thư");
    }

    @Test
    public void npcMailAddMoneyOpensTheBag() throws Exception {
        open(-42);
        Client.press(form, "Thêm tiền");
        answered("3004 bag [9, 1, 800001]", "Ba lô đã mở");
    }

    @Test
    public void npcMailBackOpensTheNpcAgain() throws Exception {
        open(-42);
        Client.press(form, "Trở về");
        answered("3001 openNpc [9]", "Xin chào!");
        assertNull(GameState.getInstance().dialogStack);
        assertEquals(1, ClientSession.getInstance().getScreenId());
        assertEquals("Bưu điện: Quản lý thư", ClientSession.getInstance().title);
    }

    @Test
    public void attachedItemIsShownAndSent() throws Exception {
        GameState g = GameState.getInstance();
        g.attachmentItems = new Hashtable();
        ChatPlayer sword = new ChatPlayer();
        sword.name = "Kiếm sắt";
        sword.typeId = 2;
        g.attachmentItems.put(7, sword);
        g.itemBag.selectedId = 7;
        g.attachCount = 3;
        dialog(3, 2);
        open(-102);
        assertEquals("Kiếm sắt3件", ((TextField) form.get(3)).getString());
        fill("ban123", "Quà", "Tặng bạn");
        Client.press(form, "Xác định");
        answered("2003 itemMail [9, 4, 70, 0, 7, 2, 3, ban123, Quà, Tặng bạn]", "Đã gửi thư kèm vật phẩm");
    }

    @Test
    public void attachedSilverIsShownAndSent() throws Exception {
        GameState.getInstance().attachCount = 500;
        open(-102);
        assertEquals("500Bạc", ((TextField) form.get(3)).getString());
        fill("ban123", "Tiền", "Gửi bạn");
        Client.press(form, "Xác định");
        answered("2004 moneyMail [9, 4, 60, 3, 500, ban123, Tiền, Gửi bạn]", "Đã gửi thư kèm bạc");
    }

    @Test
    public void textDialogSendsTheNameAsText() throws Exception {
        dialog(10, 1);
        ClientSession.getInstance().selectedIndex = 0;
        open(-102);
        fill("ban123");
        Client.press(form, "Xác định");
        answered("3002 npcText [9, 4, 50, ban123]", "Đã nhận");
    }

    @Test
    public void otherDialogSendsTheOption() throws Exception {
        ClientSession.getInstance().selectedIndex = 1;
        open(-102);
        fill("ban123");
        Client.press(form, "Xác định");
        answered("3003 npcOption [9, 4, 60, 1, ban123]", "Đã nhận");
    }

    @Test
    public void dialogWithFurtherStepsShowsTheNextStep() throws Exception {
        MessageThread t = dialog(3, 1);
        t.steps = new DialogStep[2][];
        t.steps[1] = new DialogStep[]{new DialogStep(), new DialogStep(), new DialogStep()};
        t.steps[1][1].text = "Viết lời nhắn cho người nhận";
        GameState.getInstance().dialogStep = 1;
        open(-102);
        fill("ban123");
        byte[] before = Client.lastSent();
        Client.press(form, "Xác định");
        Client.assertNothingSent(before);
        assertEquals("ban123", GameState.getInstance().enteredName);
        assertEquals(2, GameState.getInstance().dialogStep);
        assertEquals("Viết lời nhắn cho người nhận", ClientSession.getInstance().npcDialog);
    }

    // each bad input: the screen, the fields, the ticker
    void rejected(int screen, String ticker, String... texts) throws Exception {
        open(screen);
        fill(texts);
        byte[] before = Client.lastSent();
        Client.press(form, screen == -102 ? "Xác định" : "Gửi");
        assertEquals("Lỗi:" + ticker, Client.ticker(form));
        Client.assertNothingSent(before);
    }

    @Test
    public void badInputShowsItsTickerAndSendsNothing() throws Exception {
        rejected(-37, "Tên hiệu phải nhiều hơn 2 ký tự!", "a", "Chào", "Nội dung");
        assertEquals("", ((TextField) form.get(0)).getString());
        rejected(-37, "Chủ đề không thể để trống!", "ban123", " ", "Nội dung");
        rejected(-37, "Nội dung không thể để trống!", "ban123", "Chào", "");
        rejected(-42, "Tên hiệu phải lớn hơn 2 ký tự!", "", "Chào", "Nội dung");
        rejected(-42, "Chủ đề không thể để trống!", "ban123", "", "Nội dung");
        rejected(-42, "Nội dung không thể để trống!", "ban123", "Chào", " ");
        rejected(-102, "Không được sử dụng dấu cách!", "ban 123");
        GameState.getInstance().minInputLength = 4;
        rejected(-102, "Nhập ít nhất4Trong các nhân vật", "abc");
        rejected(-102, "Tên nhân vật đã được sử dụng!", CharacterData.player.name);
        assertEquals("", ((TextField) form.get(0)).getString());
    }
}
