/*
 * Tests mail and NPC-dialog input at a post office NPC with id 9. Each test opens one of screens
 * -37, -42 or -102 and fills its text fields in order through fill. It then presses the send
 * command and waits for the matching server line and overlay message. talkTo in @Before resets the
 * dialog stack and pushes one dialog. Tests change its type, steps, attachment or selected index
 * to pick which request the form sends.
 */
package app.message;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class MailTest {
    /**
     * Set by each test before fill is called, because fill writes into this form.
     */
    ComposeForm form;
    MessageThread dialog;

    @Before
    public void talkToThePostOffice() throws Exception {
        // Pushes a type-0 dialog for NPC 9 and keeps it, so tests can change its type or steps
        // before opening a screen.
        dialog = Client.talkTo(9);
        GameState.getInstance().currentNpc.title = "Bưu điện";
        GameState.getInstance().inputTitle = "Gửi thư";
        ClientSession.getInstance().selectedIndex = 0;
    }

    void fill(String... texts) {
        // Writes texts[i] into item i, so the first items of the screen must be TextFields in the
        // given order.
        for (int i = 0; i < texts.length; i++) {
            ((TextField) form.get(i)).setString(texts[i]);
        }
    }

    @Test
    public void mailToAPlayerIsSentAndTheGameScreenShows() throws Exception {
        // Opening the mailbox screen first lets the test check that sending returns the screen id
        // to 0.
        ClientSession.getInstance().openScreen((byte) 5, "Hộp thư");
        form = ComposeForm.getInstance();
        form.openNewMessage("ban123", "Chào");
        Client.type(form, "Nội dung:", "Hẹn gặp ở thôn");
        Client.press(form, "Gửi");
        Client.answered("2001 mail [ban123, Chào, Hẹn gặp ở thôn]", "Đã gửi thư");
        assertEquals(0, ClientSession.getInstance().getScreenId());
    }

    @Test
    public void npcMailOkSendsWithTheDialogsOption() throws Exception {
        form = Client.open(-42);
        // Screen -42 has three fields, recipient, subject and content, which follow the NPC and
        // dialog values in the line.
        fill("ban123", "Chào", "Thư từ bưu điện");
        Client.press(form, "Gửi");
        Client.answered("2002 npcMail [9, 20, 11, 5, ban123, Chào, Thư từ bưu điện]", "Đã gửi thư");
    }

    @Test
    public void npcMailAddMoneyOpensTheBag() throws Exception {
        form = Client.open(-42);
        Client.press(form, "Thêm tiền");
        Client.answered("3004 bag [9, 1, 800001]", "Ba lô đã mở");
    }

    @Test
    public void npcMailBackOpensTheNpcAgain() throws Exception {
        form = Client.open(-42);
        Client.press(form, "Trở về");
        Client.answered("3001 openNpc [9]", "Xin chào!");
        assertEquals(1, ClientSession.getInstance().getScreenId());
        assertEquals("Bưu điện: Quản lý thư", ClientSession.getInstance().title);
    }

    @Test
    public void attachedItemIsShownAndSent() throws Exception {
        GameState g = GameState.getInstance();
        // The item is stored under id 7 and selected from the bag with a count of 3, so the line
        // carries 7, 2 and 3. A second dialog is pushed, and its values 4 and 55 appear in the
        // line.
        g.attachmentItems = new Hashtable();
        ChatPlayer sword = new ChatPlayer();
        sword.name = "Kiếm sắt";
        sword.typeId = 2;
        g.attachmentItems.put(7, sword);
        g.itemBag.selectedId = 7;
        g.attachCount = 3;
        Client.dialog(0);
        form = Client.open(-102);
        Client.shows(form);
        byte[] before = Client.lastSent();
        // Back sends nothing. Reopening still shows the attachment, and the item name plus count
        // sits in field 3.
        Client.press(form, "Trở về");
        Client.gameScreenShows();
        Client.assertNothingSent(before);
        form = Client.open(-102);
        assertEquals("Kiếm sắt3件", ((TextField) form.get(3)).getString());
        fill("ban123", "Quà", "Tặng bạn");
        Client.press(form, "Xác định");
        Client.answered("2003 itemMail [9, 4, 55, 0, 7, 2, 3, ban123, Quà, Tặng bạn]", "Đã gửi thư kèm vật phẩm");
    }

    @Test
    public void attachedSilverIsShownAndSent() throws Exception {
        // With no item table and a count of 500, field 3 shows the silver amount and the
        // money-mail request is sent.
        GameState.getInstance().attachCount = 500;
        form = Client.open(-102);
        assertEquals("500Bạc", ((TextField) form.get(3)).getString());
        fill("ban123", "Tiền", "Gửi bạn");
        Client.press(form, "Xác định");
        Client.answered("2004 moneyMail [9, 4, 11, 3, 500, ban123, Tiền, Gửi bạn]", "Đã gửi thư kèm bạc");
    }

    @Test
    public void textDialogSendsTheNameAsText() throws Exception {
        // Dialog type 10 makes screen -102 send the name as an npcText request instead of an
        // option.
        dialog.type = 10;
        form = Client.open(-102);
        fill("ban123");
        Client.press(form, "Xác định");
        Client.answered("3002 npcText [9, 4, 10, ban123]", "Đã nhận");
    }

    @Test
    public void otherDialogSendsTheOption() throws Exception {
        ClientSession.getInstance().selectedIndex = 1;
        form = Client.open(-102);
        fill("ban123");
        Client.press(form, "Xác định");
        Client.answered("3003 npcOption [9, 4, 11, 1, ban123]", "Đã nhận");
    }

    @Test
    public void dialogWithFurtherStepsShowsTheNextStep() throws Exception {
        // Only steps[1] is filled. With dialogStep 1, confirming moves to step 2 and shows the
        // text of steps[1][1] instead of sending.
        dialog.steps = new DialogStep[2][];
        dialog.steps[1] = new DialogStep[]{new DialogStep(), new DialogStep(), new DialogStep()};
        dialog.steps[1][1].text = "Viết lời nhắn cho người nhận";
        GameState.getInstance().dialogStep = 1;
        form = Client.open(-102);
        fill("ban123");
        byte[] before = Client.lastSent();
        Client.press(form, "Xác định");
        Client.assertNothingSent(before);
        assertEquals(2, GameState.getInstance().dialogStep);
        assertEquals("Viết lời nhắn cho người nhận", ClientSession.getInstance().npcDialog);
    }

    void rejected(int screen, String ticker, String... texts) throws Exception {
        form = Client.open(screen);
        fill(texts);
        // Screen -102 confirms with its Xác định command and the mail screens with Gửi, and each
        // ticker starts with the "Lỗi:" prefix.
        Client.rejects(form, screen == -102 ? "Xác định" : "Gửi", "Lỗi:" + ticker);
    }

    @Test
    public void badInputShowsItsTickerAndSendsNothing() throws Exception {
        rejected(-37, "Tên hiệu phải nhiều hơn 2 ký tự!", "a", "Chào", "Nội dung");
        rejected(-37, "Chủ đề không thể để trống!", "ban123", " ", "Nội dung");
        rejected(-37, "Nội dung không thể để trống!", "ban123", "Chào", "");
        rejected(-42, "Tên hiệu phải lớn hơn 2 ký tự!", "", "Chào", "Nội dung");
        rejected(-42, "Chủ đề không thể để trống!", "ban123", "", "Nội dung");
        rejected(-42, "Nội dung không thể để trống!", "ban123", "Chào", " ");
        rejected(-102, "Không được sử dụng dấu cách!", "ban 123");
        // Raising the minimum to 4 makes the three-letter name "abc" too short.
        GameState.getInstance().minInputLength = 4;
        rejected(-102, "Nhập ít nhất4Trong các nhân vật", "abc");
        rejected(-102, "Tên nhân vật đã được sử dụng!", CharacterData.player.name);
    }
}
